/*
 * Parcelable gallery settings with one mode, GalleryMode.ALL by default.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTGalleryTemplate(
    val mode: GalleryMode = GalleryMode.ALL
): Parcelable
