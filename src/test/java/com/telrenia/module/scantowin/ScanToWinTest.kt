/*
 * Tests the scan-to-win module end to end. play starts the shared test environment with a QR code,
 * builds the screen from a deeplink and shows it in a test host. The screen first loads the
 * loading art and then loads the winner or loser art, depending on the stub's answer for that QR
 * code. A win is reported to the host, and a touch on the layout reports a dismissal. An unknown
 * game shows a toast and loads no art. Preload fetches the template's three images.
 */
package com.telrenia.module.scantowin

import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import com.telrenia.module.ptbadges.PTModulesTestEnv
import com.telrenia.module.ptbadges.PTModulesTestHost
import com.telrenia.module.ptbadges.PTModulesTestEnv.media
import com.telrenia.module.ptbadges.PTModulesTestEnv.waitFor
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ScanToWinTest {
    private val loading = PTImage.Color(Color.parseColor("#9E9E9E"))
    private val win = PTImage.Color(Color.parseColor("#FFD600"))
    private val lose = PTImage.Color(Color.parseColor("#546E7A"))

    @After
    fun tearDown() = StubServer.stop()

    /** The scan-to-win screen of a deeplink, as PTGOInitProvider's factory builds it. */
    private fun play(qr: String, game: String): Pair<PTModulesTestHost, PTScanToWinFragment> {
        // The environment is started with this QR code, which the scan request sends in its path.
        val base = PTModulesTestEnv.start(qr)
        val factory = PTScanToWinFactory(PTRemoteTemplateFetcher("$base/badges/templates/scantowin.json"))
        // The game id comes from platformModuleId.
        val link = Uri.parse("https://app.example/scantowin/cfg-1?platformEventId=ev-1&platformModuleId=$game")
        val host = PTModulesTestEnv.host()
        return host to host.show(PTDeeplinkHandler(listOf(factory)).getFragmentOrThrow(link) as PTScanToWinFragment)
    }

    /**
     * Images loaded into the scan-to-win view, oldest first.
     */
    private fun PTScanToWinFragment.art() = media.loadedInto(requireView().findViewById(R.id.scanToWin))

    @Test
    fun aWinningScanShowsTheWinnerArtAndTellsTheListener() {
        val (host, f) = play("QR-1001", "s2w-1")
        waitFor("result") { host.told.isNotEmpty() }
        assertEquals(listOf("won:You won a coffee voucher!"), host.told)
        // The loading art is shown first and is then replaced by the winner art.
        assertEquals(listOf(loading, win), f.art())
        val req = StubServer.received.last()
        assertEquals("/api/services/MobileApp/app-1/ScanToWin/s2w-1/token/QR-1001", req.path)
        // The request carries the device id in a "DeviceId" header.
        assertEquals("device-1", req.header("DeviceId"))

        // One ACTION_DOWN at (5, 5) on the layout is enough to dismiss the result.
        val t = SystemClock.uptimeMillis()
        f.requireView().findViewById<android.view.View>(R.id.scanToWinLayout)
            .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals("s2wDismiss", host.told.last())
    }

    @Test
    fun aLosingScanShowsTheLoserArtAndAnUnknownGameAToast() {
        val (host, f) = play("QR-1002", "s2w-1")
        // A loss tells the host nothing, so the test waits for the second image instead.
        waitFor("result") { f.art().size == 2 }
        assertEquals(listOf(loading, lose), f.art())
        assertEquals(emptyList<String>(), host.told)

        // The server is stopped because play starts the environment again.
        StubServer.stop()
        // The stub does not know game s2w-9.
        val (_, unknown) = play("QR-1001", "s2w-9")
        waitFor("error") { ShadowToast.getLatestToast() != null }
        // After the error no image, not even the loading art, has been loaded.
        assertEquals(emptyList<PTImage?>(), unknown.art())
    }

    @Test
    fun preloadLoadsTheTemplatesArt() = runBlocking {
        val base = PTModulesTestEnv.start()
        PTScanToWinPreload(PTRemoteTemplateFetcher("$base/badges/templates/scantowin.json")).run()
        // Preload loads the loading, loser and winner art, in that order.
        assertEquals(listOf(loading, lose, win), media.preloaded)
    }
}
