/*
 * Checks the crash reporting set up at application start. The Crashlytics kit must carry language
 * and app version keys, and GOCrashTracker.logException must pass the exception through to it.
 */
package com.allevan.android.goevent.goframework.evidon

import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashTrackerTest {
    @Test
    fun theAppStartsCrashReportsAndLogsExceptionsToThem() {
        val app = RuntimeEnvironment.getApplication() // its start ran GOCrashTracker.setup()
        // The !! fails the test if no Crashlytics kit was registered at start.
        val kit = Fabric.getKit(Crashlytics::class.java)!!
        assertEquals("eng", kit.keys["Language"])
        assertEquals("5.0.0", kit.keys["Application Version"])

        val failure = IllegalStateException("boom")
        GOCrashTracker.from(app).logException(failure)
        assertEquals(failure, kit.loggedExceptions.last())
    }
}
