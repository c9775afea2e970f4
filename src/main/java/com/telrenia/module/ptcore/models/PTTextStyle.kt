/*
 * Copies optional text attributes onto a TextView; a null text, color or size leaves the view
 * unchanged, but the typeface and style are set on every call.
 */
package com.telrenia.module.ptcore.models

import android.graphics.Typeface
import android.os.Parcelable
import android.widget.TextView
import androidx.annotation.ColorInt
import com.telrenia.module.ptcore.logging.warn
import kotlinx.android.parcel.Parcelize

@Parcelize
class PTTextStyle(val text: PTText?, @ColorInt val textColor: Int?, val textSize: Float?, val font: String?, val style: Int = Typeface.NORMAL) : Parcelable {
    @JvmOverloads
    fun applyTo(view: TextView, ignoreText: Boolean = false) {
        val ctx = view.context
        if (text != null && !ignoreText) {
            view.setText(text.text)
        }
        if (textColor != null) {
            view.setTextColor(textColor)
        }
        // Any failure to load the asset is logged and gives a null typeface.
        val typeface =  try { Typeface.createFromAsset(ctx.assets, "fonts/${font}") } catch (e: Exception) {
            warn(e)
            null
        }
        // A null typeface makes TextView fall back to a default family in this style.
        view.setTypeface(typeface, style)
        if(textSize != null) {
            view.textSize = textSize
        }
    }
}
