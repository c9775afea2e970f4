/*
 * Covers building and starting the SDK: the Builder's required fields, a configuration that
 * disables this SDK version, a cached engine script against a newer one on the CDN, and the
 * release of an activity the SDK was built with. Tests that need custom server responses start
 * StubServer first and set WelredorRoutes before calling startWelredor.
 */
package com.welredor.android

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorStartTest {
    @Test
    fun builderNeedsContextProjectAndKey() {
        val messages = listOf(
            Welredor.Builder(),
            Welredor.Builder().context(RuntimeEnvironment.getApplication()),
            Welredor.Builder().context(RuntimeEnvironment.getApplication()).projectId(UUID.randomUUID())
        ).map { runCatching { it.build() }.exceptionOrNull()?.message }
        // Each builder sets one more field than the one before it, so each reports the next
        // missing field's message.
        assertEquals(listOf("Context must be set", "ProjectId must be set", "ApiKey must be set"), messages)
    }

    @Test
    fun disabledConfigurationDropsQueuedCallsAndClearForgetsTheUser() {
        val projectId = UUID.randomUUID()
        StubServer.start()
        // "1.4.2" is listed as disabled; the assertions below expect this SDK then to send no
        // events and fetch no engine script.
        WelredorRoutes.configs[projectId.toString()] = """{"enabled": true, "disabled": ["1.4.2"]}"""
        val welredor = startWelredor(projectId)
        welredor.eventTracker().track("Login")
        val userId = welredor.currentUserId()
        await("configuration fetched") { StubServer.received.any { it.path.endsWith("$projectId/config.json") } }
        // The sleeps give queued and later calls time to be posted if the configuration were
        // ignored.
        Thread.sleep(1500)
        welredor.eventTracker().track("Login")
        Thread.sleep(1500)
        assertTrue(WelredorRoutes.events.none { it["userId"] == userId })
        assertTrue(StubServer.received.none { it.path.endsWith("$projectId/engine.js") })

        welredor.close()
        // Joined so the data is gone before the next start reads it.
        val cleared = Thread { Welredor.clearPersistentData(RuntimeEnvironment.getApplication(), projectId) }
        cleared.start()
        cleared.join()
        assertNotEquals(userId, startWelredor(projectId).currentUserId())
    }

    @Test
    fun aChangedScriptOnTheCdnRunsInTheStartThatFetchedIt() {
        val projectId = UUID.randomUUID()
        val first = StubServer.data("welredor/engine.js").readText()
        // the script that an earlier start fetched and kept
        RuntimeEnvironment.getApplication().getSharedPreferences("welredor_$projectId", Context.MODE_PRIVATE)
            .edit().putString("script", first).commit()
        // Only the CHECKSUM line differs, which tells the two scripts apart in the tracker's
        // recorded script calls.
        val second = first.replace("var CHECKSUM = \"1\";", "var CHECKSUM = \"2\";")
        StubServer.start()
        WelredorRoutes.scripts[projectId.toString()] = second
        val tracker = RecordingEngineTracker()
        val welredor = startWelredor(projectId, tracker = tracker)
        fun scripts() = tracker.calls.filter { it.first == "script" }.map { it.second["js"] }
        await("second script run") { scripts().lastOrNull() == second }
        // The cached script runs first and the fetched one next, both within this single start.
        assertEquals(listOf(first, second), scripts())
        welredor.close()
    }

    @Test
    fun anSdkBuiltWithAnActivityLetsItGoOnceDestroyed() {
        val (welredor, activity) = builtWithADestroyedActivity()
        // Calls System.gc() on each poll and allows up to 10 s for the weak reference to clear.
        await("activity released", 10000) { System.gc(); activity.get() == null }
        welredor.close()
    }

    private fun builtWithADestroyedActivity(): Pair<Welredor, WeakReference<Activity>> {
        val base = StubServer.start()
        // These properties supply the base URLs here, since the Builder takes none of
        // startWelredor's constructor arguments.
        System.setProperty("welredor.api", "$base/api/v2.0/")
        System.setProperty("welredor.cdn", "$base/cdn/")
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val welredor = Welredor.Builder().context(screen.get()).projectId(UUID.randomUUID()).apiKey(UUID.randomUUID()).build()
        return welredor to WeakReference(screen.get()).also { screen.pause().stop().destroy() }
    }
}
