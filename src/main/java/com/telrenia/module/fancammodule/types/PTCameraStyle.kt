/*
 * Holds the images for eight camera buttons and an optional background, and is Parcelable so it
 * can be passed between Android components. Each button falls back to a packaged drawable through
 * the shared default helper, while the background stays null unless one is given.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import com.telrenia.module.fancammodule.R
import com.telrenia.module.ptcore.models.PTImage

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTCameraStyle(
    val btnFlash: PTImage = default(R.drawable.ic_flash),
    val btnSwitchCamera: PTImage = default(R.drawable.ic_camera),
    val btnOverlays: PTImage = default(R.drawable.ic_select_filter),
    val btnTakePic: PTImage = default(R.drawable.ic_take_photo),
    val btnRetakePic: PTImage = default(R.drawable.ic_retry),
    val btnDone: PTImage = default(R.drawable.ic_done),
    val btnShare: PTImage = default(R.drawable.ic_share_android),
    val btnDelete: PTImage = default(R.drawable.ic_delete),
    val bg: PTImage? = null
) : Parcelable {
    companion object {
        // Builds a style, using the default icon for every button that is not given
        operator fun invoke(
            btnFlash: PTImage?,
            btnSwitchCamera: PTImage?,
            btnOverlays: PTImage?,
            btnTakePic: PTImage?,
            btnRetakePic: PTImage?,
            btnDone: PTImage?,
            btnShare: PTImage?,
            btnDelete: PTImage?,
            bg: PTImage?
        ): PTCameraStyle {
            // bg is passed through unchanged, so a null background stays null rather than getting
            // a default image.
            return PTCameraStyle(
                btnFlash ?: default(R.drawable.ic_flash),
                btnSwitchCamera ?: default(R.drawable.ic_camera),
                btnOverlays ?: default(R.drawable.ic_select_filter),
                btnTakePic ?: default(R.drawable.ic_take_photo),
                btnRetakePic ?: default(R.drawable.ic_retry),
                btnDone ?: default(R.drawable.ic_done),
                btnShare ?: default(R.drawable.ic_share_android),
                btnDelete ?: default(R.drawable.ic_delete),
                bg
            )
        }
    }
}
