package com.allevan.android.goevent.goframework.util

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.allevan.android.goevent.goframework.manager.GOColorManager

/**
 * Binding adapter: the drawable resource named image at the text's start, tinted with the colour of colorKey;
 * none when image is blank or unknown.
 */
fun setGoDrawableLeft(textView: TextView, image: String?, colorKey: String?) {
    val context = textView.context
    val id = if (image.isNullOrBlank()) 0 else context.resources.getIdentifier(image, "drawable", context.packageName)
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    if (id != 0 && colorKey != null) {
        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(GOColorManager.from(context).getColor(colorKey)))
    }
}
