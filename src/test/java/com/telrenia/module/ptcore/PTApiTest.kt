/*
 * Tests the API layer of PTCore against the stub server. setUp initialises PTCore for event ev-1
 * with a device-id provider that returns null, and stores the QR code under the per-event key
 * "qr_ev-1". The tests check that the attendee-token request uses a bearer JWT only while it is
 * unexpired. They also check that tags are cached and can be served from the HTTP cache when
 * offline. The last two cover an event id restored from the cache at start-up and the values that
 * repositories see.
 */
package com.telrenia.module.ptcore

import android.content.Context
import android.net.ConnectivityManager
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.cache.PTCacheFactory
import com.telrenia.module.ptcore.cache.PTCacheProvider
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class PTApiTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var api: PTApi

    @Before
    fun setUp() {
        // With a null device id, repositories see an empty string (see the last test).
        PTCore.init(ctx, "brand-1", "app-1", StubServer.start() + "/api/", "ev-1",
            deviceIdProvider = object : PTDeviceIdProvider { override suspend fun getDeviceId(): String? = null })
        api = PTCore.core.getApiForEvent()
        // The API reads the QR under "qr_" plus the event id; the token path and the cached tags
        // both depend on it.
        runBlocking { PTCore.core.cache.storeString("qr_ev-1", "QR-1001") }
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Returns null when the last request carried no Authorization header.
     */
    private fun lastAuth() = StubServer.received.last().header("Authorization")

    @Test
    fun tagsAreFetchedWithTheBearerTokenWhileItIsValid() = runBlocking {
        // The expiry is 60 s in the future, so the token counts as valid.
        api.saveRegInfo("A-1", "jwt-1", Date(System.currentTimeMillis() + 60_000))
        assertEquals(listOf("vip", "backstage", "press"), api.getTags(true))
        // The path is built from the brand, the event and the stored QR code.
        assertEquals("/api/brand/brand-1/event/ev-1/attendee/tokens/QR-1001", StubServer.received.last().path)
        assertEquals("Bearer jwt-1", lastAuth())
        // The tags are also kept in the cache, joined with commas.
        assertEquals("vip,backstage,press", PTCore.core.cache.getString("tags"))

        // An expiry one second in the past makes the token invalid, so the next request goes out
        // with no Authorization header.
        api.saveRegInfo("A-1", "jwt-2", Date(System.currentTimeMillis() - 1_000))
        api.getTags(true)
        assertNull(lastAuth())
    }

    @Test
    fun offlineTagsComeFromTheHttpCache() = runBlocking {
        // This first online call fills the HTTP cache.
        assertEquals(3, api.getTags(true).size)
        val sent = StubServer.received.size
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the second call must be answered without reaching the server, so
        // the count of received requests stays the same.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(listOf("vip", "backstage", "press"), api.getTags(true))
        assertEquals(sent, StubServer.received.size)
    }

    @Test
    fun anEventSavedByAnEarlierRunReachesSubscribersAtStart() = runBlocking {
        // Stores "ev-2" as the saved event before PTCore is initialised again with "ev-1".
        PTCore.core.cache.storeString("evt", "ev-2")
        val prefs = SharedPrefsCacheFactory(ctx)
        val gate = CompletableDeferred<Unit>()
        // The wrapped cache delegates everything to the SharedPreferences-backed factory. Its
        // has() suspends until the gate opens, so the start-up check of the saved event cannot
        // finish before getApi has returned a receiver.
        PTCore.init(ctx, "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1", cacheFactory = object : PTCacheFactory by prefs {
            override val defaultCacheProvider = object : PTCacheProvider by prefs.defaultCacheProvider {
                override suspend fun has(key: String) = gate.await().let { prefs.defaultCacheProvider.has(key) }
            }
        })
        val apis = PTCore.core.getApi()
        // Opening the gate only after subscribing shows that a subscriber that arrives before the
        // cache read still gets the restored event.
        gate.complete(Unit)
        // The saved "ev-2" reaches the subscriber instead of the "ev-1" passed to init; the
        // timeout stops the test from hanging if nothing is sent.
        assertEquals("ev-2", withTimeout(5_000) { apis.receive() }.platformEventId)
    }

    @Test
    fun repositoriesSeeTheEventOsQrAndDeviceId() = runBlocking {
        val repo = object : PTRepository(api) {
            // An anonymous subclass exposes the protected helpers so their values can be compared.
            suspend fun values() = listOf(eventId(), os(), qr(), deviceId())
        }
        // The device id is "" because setUp's provider returns null.
        assertEquals(listOf("ev-1", "Android", "QR-1001", ""), repo.values())
    }
}
