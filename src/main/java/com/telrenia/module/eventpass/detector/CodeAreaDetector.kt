package com.telrenia.module.eventpass.detector

import android.graphics.Bitmap
import android.graphics.Rect

/** Finds where the code goes in a pass frame. */
interface CodeAreaDetector {
    /** The frame's white area, in its pixels, or null when it has none. */
    fun getWhiteRect(frame: Bitmap): Rect?
}
