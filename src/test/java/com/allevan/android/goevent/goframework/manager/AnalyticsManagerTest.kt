/*
 * Checks how GOAnalyticsManager fans out to the metrics providers inside a started app. One event
 * reaches Firebase, Segment and Quantcast once each; after consent is saved for Segment only,
 * later events reach Segment alone. The tests also cover user properties split over numbered keys,
 * identity and reset, and an opt-out that survives a new manager instance. They check the partner
 * edition's event posting to the stub server's Welredor routes, and the storing of the device's
 * advertising id, read through a Play services binder installed on the test device.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.os.Looper
import androidx.core.os.bundleOf
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.metrics.provider.MetricsProvider.Provider
import com.allevan.android.goevent.goframework.PlayServicesStandIn
import com.allevan.android.goevent.goframework.ShadowPlayServicesAvailability
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.startApp
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.quantcast.measurement.service.QuantcastClient
import com.segment.analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import stubserver.WelredorRoutes
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The getters look up each instance on every use.
     */
    private val firebase get() = FirebaseAnalytics.getInstance(app)
    private val segment get() = Analytics.with(app, "YOUR_SEGMENT_WRITE_KEY")
    private fun firebaseCount(type: String) = firebase.events.count { it.first == type }

    private fun startApp() {
        startApp(app) // a second main activity builds no second set of providers
        Robolectric.buildActivity(MainMobileActivity::class.java).setup()
    }

    @Test
    fun anEventReachesEachProviderOnceAndOnlyWithConsent() {
        startApp()
        // Quantcast's event list keeps earlier entries, so only growth from this point is counted.
        val quantcastBefore = QuantcastClient.events.size
        val manager = GOAnalyticsManager.from(app)

        manager.sendMetrics(GOMetrics.Discover.discoverHeaderClick("https://tickets.example/a", "banner"))

        assertEquals(1, firebaseCount("discover_header_click"))
        // The click's URL reaches Firebase as the destination parameter.
        assertEquals("https://tickets.example/a", firebase.events.last().second.getString("destination"))
        assertEquals(listOf("discover_header_click"), segment.queue.map { it.name })
        assertEquals(quantcastBefore + 1, QuantcastClient.events.size)

        // The consent save posts to a closed local port, so the post fails without reaching any
        // network.
        System.setProperty("goevent.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        // From here only Segment is enabled.
        ConsentProvider.from(app).saveVendors(listOf(EvidonVendor.SEGMENT), CoroutineScope(SupervisorJob()))
        manager.sendMetrics(GOMetrics.Discover.discoverHeaderClick("https://tickets.example/b", "banner"))

        // Firebase and Quantcast stay at their earlier counts, while Segment's queue grows to two.
        assertEquals(1, firebaseCount("discover_header_click"))
        assertEquals(2, segment.queue.size)
        assertEquals(quantcastBefore + 1, QuantcastClient.events.size)
    }

    @Test
    fun userPropertiesIdentityAndUserEventsReachTheProvidersThatTakeThem() {
        startApp()
        val manager = GOAnalyticsManager.from(app)

        manager.setUserPropertyToSpecificProvider(bundleOf("user_language" to "eng"), Provider.SEGMENT)
        // Spreads three values over mac_%d keys; as the asserts show, mac_1 gets the joined text
        // a,b,c, the count goes to mac_number, and mac_3 holds the string null.
        manager.setUserPropertiesFromBigArray(arrayListOf("a", "b", "c"), 3, "mac_%d", "mac_number")
        manager.identifyUser("fan-7")
        manager.sendUserEvent("livenation_fans", bundleOf("accept_push" to "true"))

        assertEquals("eng", segment.traits["user_language"])
        // The language property was sent to Segment only, so Firebase holds none.
        assertNull(firebase.userProperties["user_language"])
        assertEquals("a,b,c,", firebase.userProperties["mac_1"])
        assertEquals("3", firebase.userProperties["mac_number"])
        assertEquals("null", firebase.userProperties["mac_3"])
        assertEquals("fan-7", segment.userId)
        assertEquals("livenation_fans", segment.queue.last().name)

        // Resetting Segment after dispatch must empty its queue and clear its user id.
        manager.dispatchMetrics()
        manager.resetProvider(Provider.SEGMENT)
        assertEquals(0, segment.queue.size)
        assertNull(segment.userId)
    }

    @Test
    fun theMetricsOptOutIsKeptForTheNextStart() {
        startApp()
        // Once metrics are turned off, the next event must not reach Firebase.
        GOAnalyticsManager.from(app).setActive(false)
        GOAnalyticsManager.from(app).sendMetrics(GOMetrics.Discover.discoverHeaderClick("u", "c"))
        assertEquals(0, firebaseCount("discover_header_click"))

        // A fresh manager, built through its private constructor, must read the stored opt-out.
        val nextStart = GOAnalyticsManager::class.java.getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }.newInstance(app)
        assertFalse(nextStart.metricsEnabled)
    }

    @Test
    fun theLiveNationEditionTracksTheAppsEventsWithWelredor() {
        val base = StubServer.start()
        // The partner's API and CDN addresses both point at the same stub server.
        System.setProperty("welredor.api", "$base/api/v2.0/")
        System.setProperty("welredor.cdn", "$base/cdn/")
        // The partner setting is appended after the feature list, inside the same JSON object.
        startApp(app, """, "partner": "lne"""")
        GOAnalyticsManager.from(app).sendMetrics(GOMetrics.Artist.artistDetails("a-1", "The Band", null))
        GOAnalyticsManager.from(app).sendMetrics(GOMetrics.Favorites.userFavoritesAdd("The Band", "a-1", null))

        // Events are posted from another thread, so the test polls for up to 30 seconds until both
        // arrive.
        val until = System.currentTimeMillis() + 30_000
        while (WelredorRoutes.events.size < 2 && System.currentTimeMillis() < until) Thread.sleep(50)
        // Both events carry the artist's name, in the order they were sent.
        assertEquals(listOf("ViewArtist" to "The Band", "Favorite" to "The Band"),
            WelredorRoutes.events.map { it["name"] to (it["properties"] as Map<*, *>)["artistName"] })
        // Stops the stub server this test started.
        StubServer.stop()
    }

    /**
     * The availability shadow reports Play services only when their package is installed.
     */
    @Test
    @Config(shadows = [ShadowPlayServicesAvailability::class])
    fun theDevicesAdvertisingIdIsStoredAtStart() {
        // Installs the Play packages and the advertising id binder before the app starts, so the
        // app can bind the service at launch.
        PlayServicesStandIn.install(app)
        startApp(app)

        // Reads the same secure preferences file, named goevent.
        val prefs = SecureSharedPreferences("goevent", app)
        val until = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds until the id is stored.
        while (prefs.getString(GOUtils.getAdvertisingIdKey(), null) == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle() // the service connection is delivered on the main thread
            Thread.sleep(20)
        }
        assertEquals(PlayServicesStandIn.id, prefs.getString(GOUtils.getAdvertisingIdKey(), null))
    }
}
