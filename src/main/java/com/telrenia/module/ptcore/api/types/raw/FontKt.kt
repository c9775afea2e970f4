@file:JvmName("FontKt")

package com.telrenia.module.ptcore.api.types.raw

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Converts the hex string to an @ColorInt
 *
 * @return the @ColorInt of the hex string
 */
@ColorInt
fun String.toColor(): Int? {
    // Any malformed string returns null rather than propagating the exception.
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        null
    }
}
