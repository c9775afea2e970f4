/*
 * Stand-in for the `kotlinx.android.synthetic` view properties that the old Kotlin Android Extensions plugin
 * generated for layout fragment_gallery (the plugin is gone from Kotlin 2): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.fragment_gallery

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.fancammodule.R

val Fragment.btn_camera: View get() = requireView().findViewById(R.id.btn_camera)
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
val Fragment.empty_view: View get() = requireView().findViewById(R.id.empty_view)
