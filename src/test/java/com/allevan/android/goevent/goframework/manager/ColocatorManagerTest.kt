/*
 * Expects the indoor-location SDK to start with the main screen when fine location is granted and
 * today falls inside the configured date window, carrying the configured app key and a
 * package-based notification channel. It then expects the SDK to stop once the saved consent lists
 * only the FIREBASE vendor and the manager checks again with the same main activity. Robolectric's
 * shadow grants the permission, and the consent call needs a server address, so the test gives it
 * one where nothing listens.
 */
package com.allevan.android.goevent.goframework.manager

import android.Manifest
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.resetSingleton
import com.allevan.android.goevent.goframework.startApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import net.crowdconnected.androidcolocator.CoLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ColocatorManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shifts now by offset days of 86 400 000 ms each and formats the result as yyyy-MM-dd
     * HH:mm:ss in the US locale; day(-1) to day(1) makes a window from yesterday to tomorrow that
     * contains the moment the test runs.
     */
    private fun day(offset: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    @Test
    fun indoorLocationStartsWithTheMainScreenAndStopsWithoutConsent() {
        resetSingleton(GOColocatorManager::class.java) // kept from an earlier test's app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The extra text continues a JSON object, hence its leading comma.
        val main = startApp(app, """, "crowdconnected_appkey": "venue-key",
            "crowdconnected_date_start": "${day(-1)}", "crowdconnected_date_end": "${day(1)}"""")

        assertEquals("venue-key", CoLocator.instance()!!.appKey)
        assertEquals(app.packageName + ".CoLocator", CoLocator.notificationChannel)

        // Opening port 0 takes a free port, and use closes it at once, so nothing listens at this
        // address.
        System.setProperty("goevent.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        ConsentProvider.from(app).saveVendors(listOf(EvidonVendor.FIREBASE), CoroutineScope(SupervisorJob()))
        GOColocatorManager.from(app).startStopIfNeeded(main)
        // instance() returning null shows that the SDK was stopped.
        assertNull(CoLocator.instance())
    }
}
