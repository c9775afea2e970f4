/*
 * Tests the web-view module. In the registration test, PTCore gets a QR provider backed by the
 * shared-preferences cache, and a redirect fragment loads a URL template whose {qrCode} is still
 * empty. The page's JS bridge then sends registration data. The module saves the attendee, fetches
 * tags with the JWT and calls the host's onWebReg. The URL the host returns is loaded next. A
 * second test checks that openBrowser fills the named placeholders of a URL and starts a VIEW
 * intent.
 */
package com.telrenia.module.ptwebview

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import com.telrenia.module.ptwebview.interfaces.IPTWebViewListener
import com.telrenia.module.ptwebview.support.PTWebViewInterface
import com.telrenia.module.ptwebview.support.PTWebViewQrProvider
import com.telrenia.module.ptwebview.types.PTWebRegData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

class WebHost : FragmentActivity(), IPTWebViewListener {
    /**
     * Each registration the fragment reports, with the redirect URL it passed.
     */
    val regs = mutableListOf<Pair<PTWebRegData, String?>>()
    override fun displaySpinner() = Unit
    override fun dismissSpinner() = Unit
    override fun onPageLoaded(url: String) = Unit
    /**
     * Records the call and returns the redirect URL with "#done" added. The fragment loads this
     * returned URL, as the last assertion on lastLoadedUrl shows.
     */
    override fun onWebReg(data: PTWebRegData, redirectUrl: String?) = "$redirectUrl#done".also { regs += data to redirectUrl }
    override fun onReceivedError(errorCode: Int, failingUrl: String) = Unit
}

@RunWith(RobolectricTestRunner::class)
class PTWebViewTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun registrationThroughTheJsBridge() {
        val base = StubServer.start()
        val cache = SharedPrefsCacheFactory(ctx).defaultCacheProvider
        // The QR provider reads from the same cache the test inspects later.
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1", PTWebViewQrProvider(cache),
            deviceIdProvider = object : PTDeviceIdProvider { override suspend fun getDeviceId() = "DEV-1" })
        val host = Robolectric.buildActivity(WebHost::class.java).setup().get()
        val fragment = PTCore.hub().webViewRedirectFragment(redirectUrl = "$base/pt/pass/{qrCode}?lang=en")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val wv = shadowOf(host.findViewById<WebView>(R.id.ptwebviewWV))
        // No QR exists before registration, so {qrCode} is replaced by nothing, and the device id
        // is added as a query parameter.
        assertEquals("$base/pt/pass/?lang=en&deviceId=DEV-1", wv.lastLoadedUrl)

        // The page reaches the module through the interface registered under the name
        // "PTWebViewInterface".
        val bridge = wv.getJavascriptInterface("PTWebViewInterface") as PTWebViewInterface
        bridge.sendDataToPTWebView("""{"Type":"PTData","Data":{"QrCode":"QR-1001","AttendeeId":"A-1",
            "JwtToken":"jwt-1","JwtTokenExpiresOn":"2099-01-01T00:00:00Z"}}""")
        // Registration finishes asynchronously, so the main looper is idled for up to ten seconds
        // of wall-clock time until onWebReg has been called.
        val end = System.currentTimeMillis() + 10_000
        while (host.regs.isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()

        val url = "$base/pt/pass/QR-1001?lang=en&deviceId=DEV-1"
        // The redirect handed to the host now has the received QR code in place of {qrCode}.
        assertEquals(listOf("QR-1001" to url), host.regs.map { it.first.qrCode to it.second })
        assertEquals("$url#done", wv.lastLoadedUrl)
        // The token request for the new QR code is sent with the JWT from the bridge message.
        assertEquals("Bearer jwt-1", StubServer.received.last { "/tokens/QR-1001" in it.path }.header("Authorization"))
        runBlocking {
            assertEquals("A-1", cache.getString("attendeeId"))
            // The tags fetched during registration are stored joined with commas.
            assertEquals("vip,backstage,press", cache.getString("tags"))
            assertEquals("QR-1001", PTWebViewQrProvider(cache).getQrCode())
        }
    }

    @Test
    fun openBrowserFillsTheUrl() {
        PTCore.init(ctx, "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1")
        // Each pair fills the placeholder of the same name; "none" has no placeholder and a null
        // value, and the expected URL is unchanged by it.
        PTCore.hub().openBrowser("https://pt.example/{qr}/info", "qr" to "QR-1", "none" to null)
        val intent = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://pt.example/QR-1/info"), intent.data)
    }
}
