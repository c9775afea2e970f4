/*
 * Maps raw font settings onto a text style; a missing or unparseable color falls back to black,
 * and missing style flags give a normal typeface.
 */
package com.telrenia.module.ptcore.api.types.raw

import android.graphics.Color
import android.graphics.Typeface
import androidx.annotation.ColorInt
import com.telrenia.module.ptcore.models.PTTextStyle
import com.telrenia.module.ptcore.models.toPTText
import java.math.BigDecimal

data class Font(
    val typeFace: String? = null,
    val color: String? = null,
    val pointSize: BigDecimal? = null,
    val isBold: Boolean? = null,
    val isItalic: Boolean? = null
) {
    fun toPTTextStyle(defaultText: String? = null): PTTextStyle {
        val colorInt = this.color?.toColor() ?: Color.BLACK
        // The point size passes through as a Float with no unit conversion, and null stays null.
        val fontSizeSp = this.pointSize?.toFloat()
        // Null flags count as false, so isBold=true with isItalic=null gives BOLD.
        val styles = when {
            this.isBold == true && this.isItalic == true -> Typeface.BOLD_ITALIC
            this.isBold == true -> Typeface.BOLD
            this.isItalic == true -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        return PTTextStyle(
            defaultText?.toPTText(),
            colorInt,
            fontSizeSp,
            this.typeFace,
            styles
        )
    }
}

/**
 * Converts the hex string to an @ColorInt
 *
 * @return the @ColorInt of the hex string
 */
@ColorInt
fun String.toColor(): Int? {
    // Any exception from parsing, not only IllegalArgumentException, turns into null.
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        null
    }
}
