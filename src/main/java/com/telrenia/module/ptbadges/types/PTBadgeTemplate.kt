/*
 * Parcelable badge display template with a required column count and optional images, text
 * colours, background colour and close button.
 */
package com.telrenia.module.ptbadges.types

import android.os.Parcelable
import androidx.annotation.ColorInt
import com.telrenia.module.ptcore.models.PTButton
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTBadgeTemplate(
    val columns: Int,
    val header: PTImage?,
    val bg: PTImage?,
    @ColorInt val nameColor: Int?,
    @ColorInt val descColor: Int?,
    @ColorInt val bgColor: Int?,
    val closeBtn: PTButton?
) :
    Parcelable
