package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Both parts have defaults, so callers can override only one of them.
 */
@Parcelize
data class PTFanCamStyle(
    val overlaysStyle: PTOverlaysStyle = PTOverlaysStyle(),
    val cameraStyle: PTCameraStyle = PTCameraStyle()
) : Parcelable
