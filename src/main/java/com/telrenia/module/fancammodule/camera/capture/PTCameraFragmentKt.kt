@file:JvmName("PTCameraFragmentKt")

package com.telrenia.module.fancammodule.camera.capture

import android.util.DisplayMetrics

/**
 * Null metrics mean a density of 1; e.g. 10 at 2.625 truncates to 26.
 */
internal fun Int.dpToPx(displayMetrics: DisplayMetrics?): Int {
    return (this * (displayMetrics?.density ?: 1f)).toInt()
}
