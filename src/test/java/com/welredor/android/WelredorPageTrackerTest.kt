/*
 * Tests the page tracker. A tracked page emits view, pause, resume and close events whose
 * properties carry its title, its URL, the caller's properties, the percentage viewed and the time
 * on page, and the engine reacts to the view. Pages and the title setter used before the SDK has
 * started must keep their title and their tracking time once the queued calls run.
 */
package com.welredor.android

import android.net.Uri
import com.welredor.android.common.moshi.DateAdapter
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorPageTrackerTest {
    @Test
    fun pageTrackerSendsViewPauseResumeAndCloseAndTheReactionFollows() {
        val welredor = startWelredor()
        val page = welredor.trackPage(EventProperties.from("artist" to "A"), "Lineup", Uri.parse("app://lineup"), null)
        page.pause()
        page.resume()
        // 40f comes back as the Number 40.0 and is compared with no tolerance.
        page.updatePercentageViewed(40f)
        page.track("Share")
        page.close()

        val userId = welredor.currentUserId()
        fun names() = WelredorRoutes.events.filter { it["userId"] == userId }.map { it["name"] }
        await("page events") { names().containsAll(listOf("page_view", "page_pause", "page_resume", "Share", "page_close")) }
        val close = WelredorRoutes.events.first { it["userId"] == userId && it["name"] == "page_close" }
        @Suppress("UNCHECKED_CAST")
        val properties = close["properties"] as Map<String, Any?>
        assertEquals("Lineup", properties["page_title"])
        assertEquals("app://lineup", properties["page_url"])
        assertEquals("A", properties["artist"])
        assertEquals(40.0, (properties["percentage_viewed"] as Number).toDouble(), 0.0)
        // Only a non-negative value is asserted, since the time depends on how fast the calls ran.
        assertTrue((properties["time_on_page"] as Number).toLong() >= 0)
        // the engine's reaction to a page view
        await("welcome reaction") { welredor.currentReactions["welcome"] == listOf(103) }
        welredor.close()
    }

    @Test
    fun pagesTrackedBeforeTheStartKeepTheirTimeAndTitle() {
        val projectId = UUID.randomUUID()
        StubServer.start()
        // the configuration comes 2 s late: the SDK starts then
        WelredorRoutes.refusals.add("$projectId/config.json")
        val welredor = startWelredor(projectId, retryBaseTimeInMs = 2000)
        welredor.trackPage(title = "Lineup")
        Thread.sleep(500)
        welredor.trackPage(title = "Artist")

        val userId = welredor.currentUserId()
        fun view(title: String) = WelredorRoutes.events.firstOrNull {
            it["userId"] == userId && it["name"] == "page_view" && (it["properties"] as Map<*, *>)["page_title"] == title
        }
        await("page views") { view("Lineup") != null && view("Artist") != null }
        val (lineup, artist) = listOf(view("Lineup")!!, view("Artist")!!)
        assertEquals(listOf("Lineup", "Artist"), listOf(lineup["title"], artist["title"]))
        fun time(event: Map<String, Any?>) = DateAdapter.fromDateString(event["time"] as String).time
        // The 500 ms sleep between the two calls must show in the event times, so each time is
        // taken when trackPage is called, not when the queued call runs.
        assertTrue(time(artist) - time(lineup) >= 500)
        welredor.close()
    }

    @Test
    fun aDeprecatedSetterBeforeTheStartSetsThePageOfTheNextEvent() {
        val welredor = startWelredor()
        // setTitle before the start must still attach "Tickets" as the title of the following
        // event.
        welredor.setTitle("Tickets")
        welredor.eventTracker().track("BuyTicket")
        val userId = welredor.currentUserId()
        await("event") { WelredorRoutes.events.any { it["userId"] == userId } }
        assertEquals("Tickets", WelredorRoutes.events.first { it["userId"] == userId }["title"])
        welredor.close()
    }
}
