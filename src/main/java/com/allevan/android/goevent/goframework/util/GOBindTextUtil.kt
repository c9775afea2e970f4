package com.allevan.android.goevent.goframework.util

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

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

/** Binding adapter: the text colour of the colour key. */
fun setGoTextColor(textView: TextView, colorKey: String) {
    textView.setTextColor(GOColorManager.from(textView.context).getColor(colorKey))
}

/** Binding adapter: the links' colour of the colour key. */
fun setGoTextColorLink(textView: TextView, colorKey: String) {
    textView.setLinkTextColor(GOColorManager.from(textView.context).getColor(colorKey))
}

/** Binding adapter: the app text of the id. */
fun setGoText(textView: TextView, textId: Int) {
    textView.text = GOTextManager.from(textView.context).getString(textId)
}

/** Binding adapter: the text, the view gone when there is none. */
fun setNonEmptyText(textView: TextView, text: String?) {
    textView.text = text
    textView.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
}

/** Binding adapter: a photo's credit, the view gone when there is none. */
fun setCreditText(textView: TextView, credit: String?) = setNonEmptyText(textView, credit)
