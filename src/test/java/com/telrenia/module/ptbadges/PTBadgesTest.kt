/*
 * Tests the badge grid, its detail dialog and the badge preload against StubServer.
 * PTModulesTestEnv starts the core and records every image that is loaded or preloaded. showGrid
 * builds the fragment from the circuit id and a remote template, waits for three items, and lays
 * the grid out at a fixed size so that its cells exist. cellArt then reads the last image loaded
 * into a cell. fetches counts requests to the attendee's badge path, which carries the QR code
 * stored at start.
 */
package com.telrenia.module.ptbadges

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.ptbadges.ui.ptbadge.PTBadgeFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptbadges.PTModulesTestEnv.media
import com.telrenia.module.ptbadges.PTModulesTestEnv.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PTBadgesTest {
    private lateinit var base: String
    /**
     * Built from the brand, event and QR values given to PTModulesTestEnv.start, so it matches
     * only this attendee's badge request.
     */
    private val badgesPath = "/api/brand/brand-1/event/ev-1/Badges/Circuits/circuit-1/token/QR-1001"
    /**
     * Art URLs are rooted at StubServer.httpsBaseUrl rather than the plain base, and differ only
     * by badge id and earned state.
     */
    private fun art(badge: String, earned: Boolean) =
        PTImage.FromUrl(StubServer.httpsBaseUrl + "/badges/media/$badge-${if (earned) "earned" else "unearned"}.png")
    private fun fetches() = StubServer.received.count { it.path == badgesPath }

    @Before
    fun setUp() { base = PTModulesTestEnv.start() }

    @After
    fun tearDown() = StubServer.stop()

    /** The grid as PTGOFactory builds it (type ptthuzibadge: circuit id, template URL), laid out. */
    private fun showGrid(): RecyclerView {
        val fragment = PTModulesTestEnv.host().show(
            PTCore.hub().badgeFragment("circuit-1", PTRemoteTemplateFetcher("$base/badges/templates/badges.json")))
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.badgeView)
        waitFor("badges") { grid.adapter?.itemCount == 3 }
        // A RecyclerView has no child views until it is measured and laid out, and cellArt depends
        // on getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 900, 1600)
        return grid
    }

    private fun cellArt(grid: RecyclerView, i: Int) =
        media.loadedInto(grid.getChildAt(i).findViewById<View>(R.id.badge_item_image)).last()

    @Test
    fun gridShowsTheAttendeesBadgesInTheTemplateAndRefreshesOnUpdate() {
        val grid = showGrid()
        assertEquals(1, fetches())
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        val root = grid.rootView
        assertEquals(Color.parseColor("#E8EAF6"), (root.findViewById<View>(R.id.bgLayout).background as ColorDrawable).color)
        assertEquals(listOf(PTImage.Color(Color.parseColor("#FFC107"))), media.loadedInto(root.findViewById(R.id.hdrImageView)))
        assertEquals(listOf(PTImage.Color(Color.parseColor("#1A237E"))), media.loadedInto(root.findViewById(R.id.bgimageView)))
        // earned art for an earned badge, unearned art for the others
        assertEquals(art("b-1", true), cellArt(grid, 0))
        assertEquals(art("b-2", false), cellArt(grid, 1))

        // checking in at the expo hall earns b-2; the "badges" update refetches the grid
        StubServer.received.clear()
        val api = PTCore.core.getApiForEvent()
        runBlocking { com.telrenia.module.ptcheckin.api.CheckInRepository(PTCore.core.context, api).checkIn("expo-hall") }
        val trigger = object : PTRepository(api) {}.updTrigger()
        val first = grid.adapter
        // The update is sent again on every poll until a new adapter object shows that the grid
        // was rebuilt.
        waitFor("refetch") { trigger.update("badges"); grid.adapter !== first }
        // The new adapter's cells need a fresh layout before cellArt can read them.
        grid.layout(0, 0, 900, 1600)
        assertEquals(art("b-2", true), cellArt(grid, 1))
    }

    @Test
    fun tappingABadgeOpensItsDetailInTheTemplateColours() {
        val grid = showGrid()
        val cell = grid.getChildAt(0)
        // A down and an up 50 ms apart at the cell's centre make a tap through the grid's own
        // touch handling.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val t = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))

        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val name = dialog.findViewById<TextView>(R.id.badges_detail_name)
        assertEquals("Early bird", name.text)
        assertEquals(Color.parseColor("#1A237E"), name.currentTextColor)
        assertEquals("Registered before the doors opened", dialog.findViewById<TextView>(R.id.badges_detail_description).text)
        assertEquals(listOf(art("b-1", true)), media.loadedInto(dialog.findViewById(R.id.badges_detail_image)))
        val close = dialog.findViewById<TextView>(R.id.badges_detail_close)
        assertEquals("Done", close.text)
        close.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun preloadFetchesTheBadgesAndPreloadsTheirArt() = runBlocking {
        PTBadgesPreload("circuit-1", PTRemoteTemplateFetcher("$base/badges/templates/badges.json")).run()
        assertEquals(1, fetches())
        for (b in listOf("b-1", "b-2", "b-3")) {
            assertTrue(art(b, true) in media.preloaded)
            assertTrue(art(b, false) in media.preloaded)
        }
        // A template colour is preloaded along with the badge art.
        assertTrue(PTImage.Color(Color.parseColor("#3949AB")) in media.preloaded)
    }
}
