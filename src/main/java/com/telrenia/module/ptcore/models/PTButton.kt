/*
 * A parcelable button look, applied to any view through styleButton with the shared PTCore media
 * loader.
 */
package com.telrenia.module.ptcore.models

import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.android.parcel.Parcelize

@Parcelize
class PTButton(val bg: PTImage?, val text: String? = null, val icon: PTImage? = null) : Parcelable {
    /**
     * Background from bg, the text on a TextView, the icon on an ImageView.
     */
    fun styleButton(view: View) {
        val loader = PTCore.core.mediaLoader()
        // bg becomes the view's background at the view's size. text applies only to a TextView,
        // which includes Button, and icon only to an ImageView; other views get just the
        // background.
        bg?.let { loader.load(it, PTMediaTarget.MatchView(view)).asDrawable() }
        if (view is TextView && text != null) view.text = text
        if (view is ImageView && icon != null) loader.load(icon, PTMediaTarget.Into(view)).asDrawable()
    }
}
