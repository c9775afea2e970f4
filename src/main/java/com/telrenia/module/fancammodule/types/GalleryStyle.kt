/*
 * Two gallery layouts, grid or list, made Parcelable so they can be passed through Android
 * bundles.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
enum class GalleryStyle : Parcelable {
    GRID, LIST
}
