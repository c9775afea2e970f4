/*
 * Stand-in for the view properties that the kotlin-android-extensions plugin (removed from Kotlin) generated from
 * layout fragment_eventpass: each looks its view up in the fragment's view by id.
 */
package kotlinx.android.synthetic.main.fragment_eventpass

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.telrenia.module.eventpass.R
import com.telrenia.module.eventpass.pass.PTEventPassView

val Fragment.layout: FrameLayout get() = requireView().findViewById(R.id.layout)
val Fragment.eventpassView: PTEventPassView get() = requireView().findViewById(R.id.eventpassView)
val Fragment.scannerButton: Button get() = requireView().findViewById(R.id.scannerButton)
val Fragment.progressView: ProgressBar get() = requireView().findViewById(R.id.progressView)
