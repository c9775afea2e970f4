/*
 * Downloads and decodes images on a pool of two threads and hands each bitmap to the main thread.
 * The view's tag records the last URL requested for it, so a late result for an earlier URL is
 * dropped.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads remote images into image views, off the main thread; a view shows the last URL asked for it.
 */
class GOImageManager private constructor() : GOManager {

    private val executor = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    fun setImage(url: String?, imageView: ImageView) {
        imageView.tag = url
        imageView.setImageDrawable(null)
        if (url.isNullOrBlank()) return
        executor.execute {
            val bitmap = runCatching {
                URL(GOWebServiceUtils.resolve(url)).openStream().use { BitmapFactory.decodeStream(it) }
            }.getOrNull()
            // Any failure, from resolving the URL to decoding the image, leaves the view empty.
            // The tag check keeps a recycled view from showing another row's image.
            main.post { if (bitmap != null && imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }
    }

    override fun flush(context: Context?) {}

    companion object {
        private val instance by lazy { GOImageManager() }

        @JvmStatic
        fun from(context: Context?): GOImageManager = instance
    }
}
