/*
 * Image view that always measures square, making its height equal to the width it measured.
 */
package com.telrenia.module.fancammodule.gallery.support

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.jvm.JvmOverloads

class SquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super runs first so measuredWidth is set. The height spec is then ignored, so a
        // 120px-wide view becomes 120px tall.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

}
