/*
 * Stand-in for the view properties that the removed Kotlin Android Extensions plugin generated from
 * layout fragment_checkin (kotlinx.android.synthetic.main.fragment_checkin.*): each looks its view up
 * by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_checkin

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telrenia.module.ptcheckin.R
import com.telrenia.module.ptcore.media.PTMediaView

val Fragment.img: ImageView get() = requireView().findViewById(R.id.img)
val Fragment.bg: PTMediaView get() = requireView().findViewById(R.id.bg)
val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.subtitle: TextView get() = requireView().findViewById(R.id.subtitle)
