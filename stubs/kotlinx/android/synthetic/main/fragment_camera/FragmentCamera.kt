/*
 * Stand-in for the `kotlinx.android.synthetic` view properties that the old Kotlin Android Extensions plugin
 * generated for layout fragment_camera (the plugin is gone from Kotlin 2): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.fragment_camera

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.otaliastudios.cameraview.CameraView
import com.telrenia.module.fancammodule.R

val Fragment.btn_overlay_list: ImageView get() = requireView().findViewById(R.id.btn_overlay_list)
val Fragment.btn_done: ImageView get() = requireView().findViewById(R.id.btn_done)
val Fragment.btn_flash: ImageView get() = requireView().findViewById(R.id.btn_flash)
val Fragment.btn_switch_camera: ImageView get() = requireView().findViewById(R.id.btn_switch_camera)
val Fragment.btn_switch_ratio: TextView get() = requireView().findViewById(R.id.btn_switch_ratio)
val Fragment.btn_take_pic: ImageView get() = requireView().findViewById(R.id.btn_take_pic)
val Fragment.photo_container: FrameLayout get() = requireView().findViewById(R.id.photo_container)
val Fragment.image_view: ImageView get() = requireView().findViewById(R.id.image_view)
val Fragment.camera_view: CameraView get() = requireView().findViewById(R.id.camera_view)
val Fragment.overlay_view: ImageView get() = requireView().findViewById(R.id.overlay_view)
val Fragment.content: ConstraintLayout get() = requireView().findViewById(R.id.content)
