package com.telrenia.module.ptcore.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import java.io.File

interface PTMediaLoader {
    /**
     * A request for the image; asDrawable() shows it at once in an Into or MatchView target.
     * options are the decoding options (e.g. inPreferredConfig).
     */
    fun load(image: PTImage, target: PTMediaTarget, options: BitmapFactory.Options? = null): PTMediaRequest

    /** Shows the image or plays the video of media in the view. */
    fun load(media: PTMedia, view: PTMediaView)

    /** Downloads the media ahead, so that later loads are served locally. */
    suspend fun preload(media: PTMedia)
}

interface PTMediaRequest {
    fun asDrawable(): PTMediaCall<Drawable>
    fun asBitmap(): PTMediaCall<Bitmap>
    fun asFile(): PTMediaCall<File>
}

interface PTMediaCall<T> {
    /** Loads off the main thread and calls back on it. */
    fun get(onOk: (T) -> Unit, onErr: ((Throwable) -> Unit)? = null)
    fun get(onOk: (T) -> Unit) = get(onOk, null)
    suspend fun getAsync(): T
}
