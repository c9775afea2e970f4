/*
 * Parcelable overlay image set for preview, portrait and landscape use, where only landscape may
 * be null.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import com.telrenia.module.ptcore.models.PTImage

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTOverlay(
    val preview: PTImage,
    val portrait: PTImage,
    val landscape: PTImage?
): Parcelable {

    /**
     * Reuses one asset in all three slots.
     */
    constructor(asset: PTImage) : this(asset, asset, asset)
}
