package com.telrenia.module.ptcore.models

import android.net.Uri
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import kotlinx.android.parcel.Parcelize

/**
 * An image to load: from a URL, a content/file Uri, a plain colour or a drawable resource.
 */
sealed class PTImage : Parcelable {
    @Parcelize
    data class FromUrl(val url: String) : PTImage()

    @Parcelize
    data class FromUri(val uri: Uri) : PTImage()

    @Parcelize
    data class Color(@ColorInt val color: Int) : PTImage()

    @Parcelize
    data class Local(@DrawableRes val res: Int) : PTImage()
}
