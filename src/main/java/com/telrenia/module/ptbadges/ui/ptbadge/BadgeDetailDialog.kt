/*
 * Builds and shows a dialog for one badge, keeping nothing between calls. showDialog fills the
 * detail layout, picks the earned or unearned image by badge.isEarned and loads it through the
 * given media loader, applies the optional colours and close-button styling, then shows the
 * dialog.
 */
package com.telrenia.module.ptbadges.ui.ptbadge

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.telrenia.module.ptbadges.R
import com.telrenia.module.ptbadges.types.PTBadge
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTButton

/**
 * A tapped badge in full: its earned or unearned art, name and description in the template's
 * colours, and a close button styled from the template.
 */
class BadgeDetailDialog {
    fun showDialog(
        activity: FragmentActivity?,
        ml: PTMediaLoader,
        badge: PTBadge,
        nameColor: Int?,
        descColor: Int?,
        bgColor: Int?,
        closeBtn: PTButton?
    ) {
        // A null activity returns at once and nothing is shown.
        val dialog = Dialog(activity ?: return)
        dialog.setContentView(R.layout.badges_detail_dialog)
        val root = dialog.findViewById<View>(R.id.badges_detail_root)
        // Each null colour argument leaves the layout's own colour in place.
        bgColor?.let { root.setBackgroundColor(it) }
        val pic = if (badge.isEarned) badge.earnedImageUrl else badge.unearnedImageUrl
        // asDrawable on an Into target sets the image when loading finishes; the call itself
        // returns at once.
        ml.load(pic, PTMediaTarget.Into(dialog.findViewById<ImageView>(R.id.badges_detail_image))).asDrawable()
        dialog.findViewById<TextView>(R.id.badges_detail_name).apply {
            text = badge.name
            nameColor?.let { setTextColor(it) }
        }
        dialog.findViewById<TextView>(R.id.badges_detail_description).apply {
            text = badge.description
            descColor?.let { setTextColor(it) }
        }
        dialog.findViewById<Button>(R.id.badges_detail_close).apply {
            // With a null closeBtn the button keeps the layout's look, but it still closes the
            // dialog.
            closeBtn?.styleButton(this)
            setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }
}
