/*
 * Three gallery modes, made Parcelable so they can be passed through Android bundles and intents.
 */
package com.telrenia.module.fancammodule.types

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
enum class GalleryMode : Parcelable {
    ALL, ONSITE, MINE
}
