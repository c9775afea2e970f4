/*
 * Exercises event tracking end to end. Calls made before the configuration arrives are queued,
 * then posted in batches that WelredorRoutes records event by event, and the engine's segment
 * changes flow back into currentSegments. Further tests cover a refused batch, which must be
 * retried without duplicates, and tracking from many threads, where none may be lost.
 */
package com.welredor.android

import com.welredor.android.metrics.SdkState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorEventsTest {
    @Test
    fun trackedEventsArePublishedInBatchesAndChangeTheSegments() {
        val welredor = startWelredor()
        // queued before the configuration has arrived, run once the SDK starts enabled
        welredor.eventTracker().track("Login", EventProperties.from("method" to "email"))
        welredor.eventTracker().track("Favorite")
        welredor.eventTracker().track("Favorite")

        val userId = welredor.currentUserId()
        await("events published") { WelredorRoutes.events.count { it["userId"] == userId } == 3 }
        val login = WelredorRoutes.events.first { it["userId"] == userId && it["name"] == "Login" }
        assertEquals(mapOf("method" to "email"), login["properties"])
        // the configuration's batch size is 2
        val batches = StubServer.received.filter { it.method == "POST" && it.path.endsWith("/events") && userId in it.text }
        assertTrue(batches.size >= 2 && batches.all { Regex("\"sessionId\"").findAll(it.text).count() <= 2 })

        await("segment 101 from the engine") { 101 in welredor.currentSegments }
        // the engine's segment change is itself published as an event
        await("segment event") { WelredorRoutes.events.any { it["userId"] == userId && it["name"] == "segment_enter" } }
        // Three track calls were made, so TRACK_EVENT counts only the API calls, not the
        // segment_enter event the engine adds.
        assertEquals(3, welredor.currentMetrics.apiCalls[com.welredor.android.metrics.ApiFunction.TRACK_EVENT])
        welredor.close()
        await("stopped") { welredor.currentMetrics.state == SdkState.Stopped(null) }
    }

    @Test
    fun eventsAreNotPostedAgainWhileARefusedBatchWaitsForItsRetry() {
        StubServer.start()
        // The first POST to /events is refused; the await below sees the entry removed once that
        // refusal has been served.
        WelredorRoutes.refusals.add("/events")
        // A 1 s retry base keeps the refused batch pending while three more Favorite events are
        // tracked.
        val welredor = startWelredor(retryBaseTimeInMs = 1000)
        val userId = welredor.currentUserId()
        welredor.eventTracker().track("Favorite")
        await("first batch refused") { WelredorRoutes.refusals.isEmpty() }
        repeat(3) { welredor.eventTracker().track("Favorite") }
        await("favourites published") { WelredorRoutes.events.count { it["userId"] == userId && it["name"] == "Favorite" } >= 4 }
        // a later batch: the earlier ones have had their turns
        welredor.eventTracker().track("Login")
        await("login published") { WelredorRoutes.events.any { it["userId"] == userId && it["name"] == "Login" } }
        val posted = WelredorRoutes.events.filter { it["userId"] == userId }.map { it["id"] }
        // Equal lists mean no event id was posted twice, even though the refused batch was
        // retried.
        assertEquals(posted.distinct(), posted)
        welredor.close()
    }

    @Test
    fun eventsTrackedFromSeveralThreadsAreAllPosted() {
        val welredor = startWelredor()
        val userId = welredor.currentUserId()
        welredor.eventTracker().track("Login")
        await("started") { WelredorRoutes.events.any { it["userId"] == userId } }
        // 8 threads of 150 calls each make 1200 Favorite events, all of which must reach the
        // server.
        List(8) { Thread { repeat(150) { welredor.eventTracker().track("Favorite") } }.apply { start() } }.forEach { it.join() }
        await("all posted") { WelredorRoutes.events.count { it["userId"] == userId && it["name"] == "Favorite" } == 1200 }
        welredor.close()
    }
}
