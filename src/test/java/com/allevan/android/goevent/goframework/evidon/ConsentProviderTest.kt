/*
 * Checks ConsentProvider's vendor rules. Before any choice is saved, every vendor counts as
 * enabled; after a choice, only the chosen vendors do, as a new from(app) lookup also shows. The
 * choice is posted to a server address with no listener. The test expects the saved choice to hold
 * and the caller's scope to receive no failure.
 */
package com.allevan.android.goevent.goframework.evidon

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ConsentProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyVendorCountsUntilAChoiceIsSavedThenOnlyTheChosen() {
        // Opening and then closing a socket on port 0 gives a free local port that refuses
        // connections.
        System.setProperty("goevent.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        val consent = ConsentProvider.from(app)
        assertTrue(consent.isMetricEnabled(EvidonVendor.FIREBASE))
        assertFalse(consent.hasAnyPreferences())

        // In a SupervisorJob scope, a failed post cancels nothing else in that scope.
        consent.acceptSegmentVendor(CoroutineScope(SupervisorJob()))

        assertTrue(consent.isMetricEnabled(EvidonVendor.SEGMENT))
        assertFalse(consent.isMetricEnabled(EvidonVendor.FIREBASE))
        // A fresh lookup must report the same saved choice.
        assertEquals(setOf(EvidonVendor.SEGMENT), ConsentProvider.from(app).activeVendors)
    }

    @Test
    fun aFailedPostKeepsTheChoiceAndDoesNotFailTheCallersScope() = runBlocking {
        // nothing listens on this port: the request fails to connect
        System.setProperty("goevent.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        var failure: Throwable? = null
        // Any exception that escaped to the scope would be recorded here.
        val scope = CoroutineScope(SupervisorJob() + CoroutineExceptionHandler { _, e -> failure = e })

        ConsentProvider.from(app).acceptAllVendors(scope)
        // Joins each coroutine that the accept started, so the post has finished or failed before
        // the asserts.
        scope.coroutineContext[Job]!!.children.forEach { it.join() }

        assertNull(failure)
        assertEquals(EvidonVendor.values().toSet(), ConsentProvider.from(app).activeVendors)
    }
}
