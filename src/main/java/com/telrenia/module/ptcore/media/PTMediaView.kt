/*
 * A FrameLayout that fills itself with an ImageView added in init. A VideoView is created and
 * added only when videoView is first accessed, so image-only use never builds one.
 */
package com.telrenia.module.ptcore.media

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

/**
 * Shows a PTMedia: its image, or its video played in a loop.
 */
class PTMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    val videoView: VideoView by lazy {
        VideoView(context).also { v ->
            addView(v, LayoutParams(MATCH_PARENT, MATCH_PARENT))
            // Looping is set each time a video is prepared, so every video played in this view
            // repeats.
            v.setOnPreparedListener { it.isLooping = true }
        }
    }

    init {
        addView(imageView, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }
}
