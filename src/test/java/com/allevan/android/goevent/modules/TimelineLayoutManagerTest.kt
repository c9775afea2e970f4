/*
 * Lays out a timeline RecyclerView of 200 by 150 px through TimelineLayoutManager. It checks where
 * the entries, the now line and the date header land, before and after scrolling in both
 * directions.
 */
package com.allevan.android.goevent.modules

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.modules.timeline.TimelineAdapter
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimelineLayoutManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val start = Date(System.currentTimeMillis() - 60 * 60_000L)
    /**
     * Minutes from the start; at one px per minute, at(400) sits at x = 400.
     */
    private fun at(minutes: Int) = Date(start.time + minutes * 60_000L)

    @Test
    fun itemsSitAtTheirRectsAndScrollBothWays() {
        // one px per minute, rows 50 px high under a 20 px header; the timeline spans 10 hours
        val adapter = TimelineAdapter(listOf(
            TimelineAdapter.Entry("Opening", at(0), at(60), 0),
            TimelineAdapter.Entry("Late set", at(400), at(500), 5)), start, at(600), 1, 50, 20)
        val manager = TimelineLayoutManager(adapter)
        val scrolled = mutableListOf<Int>()
        // Collects every horizontal scroll amount that the manager reports.
        manager.setOnScrollListenerHorizontally { scrolled += it }
        // The view is never attached to a window, so measure and layout are called by hand to
        // place the children.
        val recycler = RecyclerView(app).apply { layoutManager = manager; this.adapter = adapter }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 200, 150)

        // Finds the laid-out child with this text; null means the entry is off screen and was not
        // laid out.
        fun child(text: String) = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { (it as? TextView)?.text == text }
        val opening = child("Opening")!!
        assertEquals(listOf(0, 20, 60, 70), listOf(opening.left, opening.top, opening.right, opening.bottom))
        // Late set starts at x = 400, past the 200 px width, so it has no view before the scroll.
        assertNull(child("Late set"))
        // the what's-on line stands at now, one hour in
        assertEquals(60, recycler.getChildAt((0 until recycler.childCount).first { recycler.getChildAt(it) !is TextView }).left)

        // Scrolling 350 px to the right moves Late set's left edge from 400 to 50, and the
        // listener is expected to get 350.
        recycler.scrollBy(350, 200)
        val late = child("Late set")!!
        assertEquals(listOf(50, 100), listOf(late.left, late.top))
        assertEquals(350, scrolled.last())
        // the date header stays pinned
        val header = (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { recycler.getChildAdapterPosition(it) == 2 }
        assertEquals(listOf(0, 0), listOf(header.left, header.top))
    }
}
