package com.telrenia.module.ptcore.models

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An image, or a video when video is set.
 */
@Parcelize
class PTMedia(val img: PTImage?, val video: Uri? = null) : Parcelable {
    constructor(video: Uri) : this(null, video)
}
