package com.allevan.android.goevent.goframework.ticketing

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs
import kotlin.math.max

class ViewPagerStack(private val pageMargin: Float, private val pageOffset: Float) : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position is the page offset in page widths. For example, margin 10, offset 20 and
        // position 0.5 give -(10 + 40) * 0.5 = -25 px.
        val translateX = -(pageMargin + 2 * pageOffset) * position

        when {
            position < -1 ->
                //page is off-screen
                page.translationX = -translateX

            position <= 1 -> {
                // [-1,1]
                // Fade the page as it moves away from the center, down to 0.7
                val pageAlpha = max(0.7f, 1 - abs(position))
                page.translationX = translateX
                page.alpha = pageAlpha
            }

            else -> {
                // page on the right
                page.alpha = 0f
                page.translationX = translateX
            }
        }
    }
}
