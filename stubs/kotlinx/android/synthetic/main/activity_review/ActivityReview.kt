/*
 * Stand-in for the `kotlinx.android.synthetic` view properties that the old Kotlin Android Extensions plugin
 * generated for layout activity_review (the plugin is gone from Kotlin 2): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.activity_review

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telrenia.module.fancammodule.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.btn_share: View get() = findViewById(R.id.btn_share)
val Activity.btn_delete: View get() = findViewById(R.id.btn_delete)
val Activity.image_view: ImageView get() = findViewById(R.id.image_view)
val Activity.switch_share: CompoundButton get() = findViewById(R.id.switch_share)
val Activity.photo_details: TextView get() = findViewById(R.id.photo_details)
val Activity.tutorial_review: View get() = findViewById(R.id.tutorial_review)
