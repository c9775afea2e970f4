/*
 * The setters store the bitmaps and invalidate. onDraw draws nothing until a frame is set, and
 * maps the code's rectangle from frame pixels with the frame's own x and y scale factors.
 */
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.telrenia.module.eventpass.models.PositionedBitmap

/**
 * The pass: the frame bitmap stretched over the view, and the code drawn at its place in the
 * frame, scaled with it.
 */
class PTEventPassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var frame: Bitmap? = null

    var barcode: PositionedBitmap? = null
        private set

    fun setBackground(bitmap: Bitmap) {
        frame = bitmap
        invalidate()
    }

    fun setBarcode(code: PositionedBitmap) {
        barcode = code
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = frame ?: return
        // Stretched over the whole view, so the drawn frame takes the view's aspect ratio, not its
        // own.
        canvas.drawBitmap(frame, null, Rect(0, 0, width, height), null)
        barcode?.let {
            // For example, a 1000×2000 frame in a 500×1000 view gives sx = sy = 0.5, so a code
            // rect (100, 200, 300, 400) is drawn at (50, 100, 150, 200); fractions are truncated.
            val sx = width.toFloat() / frame.width
            val sy = height.toFloat() / frame.height
            val r = it.rect
            canvas.drawBitmap(it.bitmap, null,
                Rect((r.left * sx).toInt(), (r.top * sy).toInt(), (r.right * sx).toInt(), (r.bottom * sy).toInt()), null)
        }
    }
}
