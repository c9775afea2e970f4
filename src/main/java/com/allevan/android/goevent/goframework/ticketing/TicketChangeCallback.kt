/*
 * Keeps a dot page indicator in step with a ViewPager2 by moving the highlighted dot to each newly
 * selected page position.
 */
package com.allevan.android.goevent.goframework.ticketing

import androidx.viewpager2.widget.ViewPager2

import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView

class TicketChangeCallback(private val pageIndicator: DotPageIndicatorView): ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        pageIndicator.setCurrentDotIndex(position)
    }
}
