package com.welredor.android

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorEventsTest {
    @Test
    fun trackedEventsArePublishedAndChangeTheSegments() {
        val welredor = startWelredor()
        // queued before the configuration has arrived, run once the SDK starts enabled
        welredor.eventTracker().track("Login", EventProperties.from("method" to "email"))
        welredor.eventTracker().track("Favorite")

        val userId = welredor.currentUserId()
        await("events published") { WelredorRoutes.events.count { it["userId"] == userId } >= 2 }
        val login = WelredorRoutes.events.first { it["userId"] == userId && it["name"] == "Login" }
        assertEquals(mapOf("method" to "email"), login["properties"])
        await("segment 101 from the engine") { welredor.currentSegments == listOf(101) }
        welredor.close()
    }
}
