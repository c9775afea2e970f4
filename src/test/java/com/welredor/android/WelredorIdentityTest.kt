/*
 * Checks how the identity given at start ties devices to one user. The server maps
 * "default:<identity>" to a user id, and a second device with the same identity adopts that id and
 * the segments computed from its history. Blank identities count as none. RecordingEngineTracker
 * shows when the engine starts.
 */
package com.welredor.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorIdentityTest {
    @Test
    fun identityIsResolvedAcrossDevicesWithItsEventsThirdPartyAndLookalikeData() {
        // customAliases adds the "crm" key beside the identity's "default" key in the published
        // properties.
        val first = startWelredor(identity = "fan@example.com", customAliases = listOf(Alias("fan-1", "crm")))
        first.eventTracker().track("Login")
        val userId = first.currentUserId()
        await("identity and event published") {
            WelredorRoutes.identities["default:fan@example.com"] == userId &&
                WelredorRoutes.events.any { it["userId"] == userId && it["name"] == "Login" }
        }
        await("alias properties published") {
            WelredorRoutes.userProperties[userId] == mapOf("default" to "fan@example.com", "crm" to "fan-1")
        }
        // properties once published are not sent again
        fun propertiesSent() = StubServer.received.count { it.method == "PUT" && it.path.endsWith("users/$userId/properties") }
        // Half a second lets any in-flight PUT land before counting; the count must not grow over
        // the following second.
        Thread.sleep(500)
        val sent = propertiesSent()
        Thread.sleep(1000)
        assertEquals(sent, propertiesSent())

        // a second device with the same identity takes the user's id and events
        val second = startWelredor(identity = "fan@example.com")
        await("user resolved") { second.currentUserId() == userId }
        // 101 from the fetched Login, 104 from the third-party trait, 105 from the lookalike model
        await("segments") { second.currentSegments == listOf(101, 104, 105) }
        await("third-party usage published") {
            WelredorRoutes.thirdPartyUsage.any { it["provider"] == "acme" && it["trait"] == "music" && it["queryId"] == "104" }
        }
        assertEquals(listOf(101, 104, 105), second.currentSegments)
        first.close()
        second.close()
    }

    @Test
    fun signedOutDevicesStayApart() {
        // Empty strings rather than null, so both devices are started with a blank identity.
        val devices = List(2) { startWelredor(identity = "") }
        devices.forEach { it.eventTracker().track("Login") }
        devices.forEach { device -> await("segment 101") { 101 in device.currentSegments } }
        assertNotEquals(devices[0].currentUserId(), devices[1].currentUserId())
        // A blank identity must never be registered under the empty key.
        assertFalse(WelredorRoutes.identities.containsKey("default:"))
        devices.forEach { it.close() }
    }

    @Test
    fun aSignedOutStartDoesNotWaitForAnIdentity() {
        val tracker = RecordingEngineTracker()
        val welredor = startWelredor(identity = "", tracker = tracker)
        await("configuration fetched") { StubServer.received.any { it.path.endsWith("config.json") } }
        // an engine waits up to 5 s for an identity it is given: a blank one is none
        await("engine started", 4500) { tracker.calls.isNotEmpty() }
        welredor.close()
    }
}
