/*
 * Registers segment and action triggers and closes one at once. It then tracks three Favorite
 * events and checks that the live triggers receive values while the closed one gets none, and that
 * the engine ran its lifecycle calls.
 */
package com.welredor.android

import com.welredor.android.internal.Method
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WelredorTriggersTest {
    @Test
    fun triggersGetQueryValuesAndAClosedTriggerGetsNone() {
        val tracker = RecordingEngineTracker()
        val welredor = startWelredor(tracker = tracker)
        // Copy-on-write lists, because the callbacks run on SDK threads while the test reads them.
        val segments = CopyOnWriteArrayList<List<Int>>()
        val favourites = CopyOnWriteArrayList<Any?>()
        val closed = CopyOnWriteArrayList<Any?>()
        welredor.triggersProvider().querySegments(Method { segments.add(it) })
        welredor.triggersProvider().triggerAction(102, Method<Any?> { favourites.add(it) })
        // Closed right after registration, so closed must stay empty throughout.
        welredor.triggersProvider().triggerActionMap(102, Method { closed.add(it) }).close()

        repeat(3) { welredor.eventTracker().track("Favorite") }
        await("segment 102 reached") { segments.lastOrNull() == listOf(102) }
        await("favourite count") { favourites.lastOrNull() == 3 }
        assertTrue(closed.isEmpty())
        // The first value, 0, arrives before any Favorite is counted; the last one is 3.
        assertTrue(favourites.first() == 0)
        // the engine ran the served script through its calls
        assertTrue(tracker.calls.map { it.first }.containsAll(listOf("script", "init", "update_environment", "process_events", "state_change")))
        welredor.close()
    }
}
