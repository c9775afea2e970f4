/*
 * Shared helpers: startWelredor builds an SDK instance against StubServer, RecordingEngineTracker
 * records the engine calls, and await polls a condition until it holds or times out.
 */
package com.welredor.android

import com.welredor.android.engine.EngineTracker
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/** Engine calls seen through the SDK's public EngineTracker. */
class RecordingEngineTracker : EngineTracker {
    /**
     * Copy-on-write, so test threads can read the list while SDK threads append to it.
     */
    val calls = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    override fun trackCall(name: String, args: Map<String, String>) {
        calls.add(name to args)
    }
}

/** The SDK as the app builds it, pointed at the stand-in server through the constructor's base URLs. */
fun startWelredor(
    projectId: UUID = UUID.randomUUID(),
    identity: String? = null,
    customAliases: List<Alias> = listOf(),
    tracker: EngineTracker? = null,
    retryBaseTimeInMs: Long = 10
): Welredor {
    // Returns the server's base URL; tests also call start() before setting routes, so repeated
    // calls must work.
    val base = StubServer.start()
    return Welredor(
        RuntimeEnvironment.getApplication(), projectId, UUID.randomUUID(), listOf(), identity, customAliases,
        baseUrl = "$base/api/v2.0/", cdnBaseUrl = "$base/cdn/", engineTracker = tracker, retryBaseTimeInMs = retryBaseTimeInMs
    )
}

fun await(what: String, timeoutMs: Long = 60000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // Polls every 50 ms; the final check runs the condition again, so a late true result still
    // passes.
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
    assertTrue("timed out waiting for $what", condition())
}
