/*
 * Combines an overlay style and a camera style into one Parcelable style, each built from its own
 * defaults when not given.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import androidx.annotation.DrawableRes

import com.telrenia.module.ptcore.models.PTImage

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTFanCamStyle(
    val overlaysStyle: PTOverlaysStyle = PTOverlaysStyle(),
    val cameraStyle: PTCameraStyle = PTCameraStyle()
) : Parcelable

/**
 * Wraps a drawable resource id as a local PTImage, and is internal, so only code in this module
 * can call it.
 */
internal fun default(@DrawableRes resource: Int): PTImage.Local {
    return PTImage.Local(resource)
}
