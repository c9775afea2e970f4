package com.telrenia.module.eventpass.detector

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

/**
 * Finds the white area in plain Kotlin over the frame's pixels (no OpenCV): the largest region of
 * white pixels (4-connected) that stays clear of the frame's edges, fills at least 90% of its
 * bounding box and covers at least 1% of the frame.
 */
class OpenCvDetector : CodeAreaDetector {

    override fun getWhiteRect(frame: Bitmap): Rect? {
        val w = frame.width
        val h = frame.height
        val px = IntArray(w * h).also { frame.getPixels(it, 0, w, 0, 0, w, h) }
        val seen = BooleanArray(w * h)
        val queue = IntArray(w * h)
        var best: Rect? = null
        var bestCount = 0
        for (start in px.indices) {
            if (seen[start] || !isWhite(px[start])) continue
            var head = 0
            var tail = 0
            fun visit(i: Int) {
                if (!seen[i] && isWhite(px[i])) {
                    seen[i] = true
                    queue[tail++] = i
                }
            }
            visit(start)
            var left = w; var top = h; var right = -1; var bottom = -1
            while (head < tail) {
                val i = queue[head++]
                val x = i % w
                val y = i / w
                left = min(left, x); right = max(right, x); top = min(top, y); bottom = max(bottom, y)
                if (x > 0) visit(i - 1)
                if (x < w - 1) visit(i + 1)
                if (y > 0) visit(i - w)
                if (y < h - 1) visit(i + w)
            }
            val inside = left > 0 && top > 0 && right < w - 1 && bottom < h - 1
            val box = (right - left + 1) * (bottom - top + 1)
            if (inside && tail * 10 >= box * 9 && tail * 100 >= w * h && tail > bestCount) {
                best = Rect(left, top, right + 1, bottom + 1)
                bestCount = tail
            }
        }
        return best
    }

    private fun isWhite(c: Int) =
        Color.alpha(c) > 200 && Color.red(c) > 225 && Color.green(c) > 225 && Color.blue(c) > 225
}
