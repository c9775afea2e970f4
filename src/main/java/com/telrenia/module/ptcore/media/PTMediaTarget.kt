package com.telrenia.module.ptcore.media

import android.view.View
import android.widget.ImageView

/**
 * Where, or at which size, a loaded image goes.
 */
sealed class PTMediaTarget {
    /** Shown as the image of the view. */
    class Into(val view: ImageView) : PTMediaTarget()
    /** Shown as the background of the view, at its size. */
    class MatchView(val view: View) : PTMediaTarget()
    /** Scaled to the size given (a null side keeps the aspect ratio). */
    class MatchSize(val height: Int?, val width: Int?) : PTMediaTarget()
    /** At the image's own size. */
    object ORIGINAL : PTMediaTarget()
}
