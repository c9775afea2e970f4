/*
 * Stand-in for the kotlinx.android.synthetic view properties that the removed Kotlin Android Extensions plugin
 * generated from layout fragment_survey_form: each looks its view up by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_survey_form

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telrenia.module.surveymodule.R

private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

val Fragment.formContainer: FrameLayout get() = find(R.id.formContainer)
val Fragment.surveyTakenContainer: LinearLayout get() = find(R.id.surveyTakenContainer)
val Fragment.surveyTakenTitle: TextView get() = find(R.id.surveyTakenTitle)
val Fragment.surveyTakenText: TextView get() = find(R.id.surveyTakenText)
val Fragment.surveyTakenBtn: Button get() = find(R.id.surveyTakenBtn)
