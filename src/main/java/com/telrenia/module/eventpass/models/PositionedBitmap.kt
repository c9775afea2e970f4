package com.telrenia.module.eventpass.models

import android.graphics.Bitmap
import android.graphics.Rect

/** A code bitmap and where it goes, in the pixels of the frame bitmap. */
data class PositionedBitmap(val bitmap: Bitmap, val rect: Rect)
