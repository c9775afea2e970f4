package com.allevan.android.goevent.goframework

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and its clock) until the condition holds: work done on other threads posts back to it. */
fun waitFor(condition: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** Drops a singleton kept from an earlier test's application. */
fun resetSingleton(clazz: Class<*>, field: String = "instance") {
    clazz.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}
