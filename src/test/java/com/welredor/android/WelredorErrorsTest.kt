/*
 * Checks that the SDK reports failures and performance figures to the server: a corrupt segment
 * cache must give an empty segment list plus a published error, and each started instance must
 * publish its initialisation and event metrics. Every assertion is keyed on the instance's user
 * id, because WelredorRoutes collects records from all instances started in the run.
 */
package com.welredor.android

import android.content.Context
import java.util.UUID
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.WelredorRoutes

@RunWith(RobolectricTestRunner::class)
class WelredorErrorsTest {
    @Test
    fun errorsAreStoredAndPublishedAndMetricsToo() {
        // A fresh project id gives preferences named after it, so only this instance sees the
        // corrupt value.
        val projectId = UUID.randomUUID()
        // commit writes synchronously, so the corrupt value is on disk before startWelredor reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("welredor_$projectId", Context.MODE_PRIVATE)
            .edit().putString("cachedSegments", "not json").commit()
        val welredor = startWelredor(projectId)
        // the unreadable cache is reported and read as empty
        assertTrue(welredor.currentSegments.isEmpty())
        val userId = welredor.currentUserId()
        await("error published") { WelredorRoutes.errors.any { it["userId"] == userId } }
        val error = WelredorRoutes.errors.first { it["userId"] == userId }
        assertTrue(error["errorMessage"] == "Unable to read cachedSegments" && "JsonEncodingException" in error["stackTrace"] as String)
        assertTrue((error["referrer"] as String).startsWith("welredor stand-in engine"))
        await("metrics published") { WelredorRoutes.metrics.any { it["userId"] == userId && it["name"] == "initialisationTime" } }
        assertTrue(welredor.currentMetrics.networkRequests > 0)
        welredor.close()
    }

    @Test
    fun eachSampledInstancePublishesItsMetrics() {
        // Three instances in turn, each with its own project and user, so one instance's metrics
        // cannot satisfy another's check.
        repeat(3) { instance ->
            val welredor = startWelredor()
            // the app's threads call the SDK while it starts
            List(4) { Thread { welredor.eventTracker().track("Login") } }.onEach { it.start() }.forEach { it.join() }
            val userId = welredor.currentUserId()
            await("metrics of instance $instance", 20000) {
                WelredorRoutes.metrics.filter { it["userId"] == userId }.map { it["name"] }
                    .containsAll(listOf("initialisationTime", "eventsPublished"))
            }
            welredor.close()
        }
    }
}
