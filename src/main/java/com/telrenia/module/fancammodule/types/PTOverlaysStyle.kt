/*
 * Parcelable style images for an overlay list, where header and bg default to null.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import com.telrenia.module.fancammodule.R
import com.telrenia.module.ptcore.models.PTImage

import kotlinx.android.parcel.Parcelize

/**
 * itemBg defaults to whatever default() returns for the grey rectangle drawable resource.
 */
@Parcelize
data class PTOverlaysStyle(
    val header: PTImage? = null,
    val bg: PTImage? = null,
    val itemBg: PTImage? = default(R.drawable.background_grey_rect)
): Parcelable
