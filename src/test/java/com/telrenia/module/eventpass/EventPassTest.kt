/*
 * Drives the pass and scanner fragments through deep links and the hub under Robolectric, with
 * StubServer serving the template and media. start() points PTCore at the server with an optional
 * QR provider. show() puts a fragment into a PassHost activity, and child() finds what that
 * fragment hosts in R.id.container. PassHost records the handler callbacks that the tests assert
 * on. waitFor polls while idling the main looper, because loading and decoding finish on other
 * threads.
 */
package com.telrenia.module.eventpass

import android.Manifest
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.telrenia.module.eventpass.interfaces.IPTEventPassHandler
import com.telrenia.module.eventpass.interfaces.IPTScannerHandler
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.eventpass.pass.PTEventPassView
import com.telrenia.module.eventpass.pass.PTPassFactory
import com.telrenia.module.eventpass.pass.PTPassFragment
import com.telrenia.module.eventpass.scanner.PTScannerFactory
import com.telrenia.module.eventpass.scanner.PTScannerFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.qr.PTQrProvider
import com.telrenia.module.ptcore.api.templates.fetchers.PTDirectTemplateFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** Stands where PTGOFragment stands: the handler of the pass and the scanner. */
class PassHost : FragmentActivity(), IPTEventPassHandler, IPTScannerHandler {
    /**
     * These counters and the list of (payload, type) pairs are read by the tests after driving the
     * UI.
     */
    var loaded = 0
    var scanTaps = 0
    val scans = mutableListOf<Pair<String, CodeType>>()
    override fun onEventPassLoaded() { loaded++ }
    /**
     * Counts the tap and returns false; with false, the pass test expects the scanner fragment to
     * open in the container.
     */
    override fun onScanButtonTapped() = false.also { scanTaps++ }
    override fun onDismiss() = Unit
    override fun onScanned(payload: String, codeType: CodeType) { scans += payload to codeType }
}

/**
 * Polls for up to 10 s, idling the main looper and sleeping 10 ms between checks. The final
 * assertTrue calls what() once more, so a condition with side effects, such as feeding a camera
 * frame, runs one extra time.
 */
fun waitFor(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!what() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(what())
}

@RunWith(RobolectricTestRunner::class)
class EventPassTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = StubServer.stop()

    /**
     * With qr null, no provider is passed to PTCore.init. The returned base URL is the server's
     * root, without /api/.
     */
    private fun start(qr: String?): String {
        val base = StubServer.start()
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1",
            qr?.let { object : PTQrProvider { override suspend fun getQrCode() = it } })
        return base
    }

    /**
     * setup() takes the activity to resumed, commitNow attaches the fragment synchronously, and
     * the idle runs the work it posts.
     */
    private fun show(fragment: PTBaseFragment): PassHost =
        Robolectric.buildActivity(PassHost::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * single() throws unless exactly one top-level fragment is attached.
     */
    private fun PassHost.child(): Fragment? =
        supportFragmentManager.fragments.single().childFragmentManager.findFragmentById(R.id.container)

    /**
     * Copies the ARGB pixels into ZXing's luminance source. decode throws NotFoundException when
     * no code is found, which fails the test.
     */
    private fun decode(b: Bitmap): String {
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun passFromDeeplinkPutsTheUsersQrInTheFramesWhiteArea() {
        val base = start("QR-1001")
        val link = Uri.parse("goevent://pt/eventpass/badge/42")
        val factory = PTPassFactory(PTRemoteTemplateFetcher("$base/eventpass/templates/eventpass.json"))
        assertTrue(factory.canHandle(link))
        val host = show(factory.getFragment(link))
        val pass = host.findViewById<PTEventPassView>(R.id.eventpassView)
        // barcode is set only once the template, the frame and the QR code are all in.
        waitFor { pass.barcode != null }

        assertEquals(1, host.loaded)
        assertEquals(View.GONE, host.findViewById<View>(R.id.progressView).visibility)
        // frame.png is 120x160 with a white square at (30,40)-(90,100), stretched over the view
        val rect = pass.barcode!!.rect
        // The frame is stretched over the view, so each expected edge is its frame coordinate
        // times the scale. In a 480x640 view, sx = sy = 4 and the left edge should be 120 within 3
        // px.
        val sx = pass.width / 120f
        val sy = pass.height / 160f
        assertEquals(30 * sx, rect.left.toFloat(), 3f)
        assertEquals(40 * sy, rect.top.toFloat(), 3f)
        assertEquals(90 * sx, rect.right.toFloat(), 3f)
        assertEquals(100 * sy, rect.bottom.toFloat(), 3f)
        // The code bitmap is as wide as the white area it fills, and decoding it must give the
        // provider's payload.
        assertEquals(rect.width(), pass.barcode!!.bitmap.width)
        assertEquals("QR-1001", decode(pass.barcode!!.bitmap))
        assertTrue(StubServer.received.any { it.path == "/eventpass/media/bg.png" })

        val scan = host.findViewById<Button>(R.id.scannerButton)
        assertEquals(View.VISIBLE, scan.visibility)
        assertEquals("Scan a code", scan.text)
        scan.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, host.scanTaps)
        assertTrue(host.child() is PTScannerFragment)
    }

    @Test
    fun passWithoutScanButtonOrUserShowsPlaceholderFrameAndTheError() {
        start(null)
        // This uses an empty JSON template and no QR provider. Loading still reports once, but no
        // code can be drawn.
        val host = show(PTPassFactory(PTDirectTemplateFetcher("{}")).getFragment(Uri.parse("goevent://pt/eventpass/badge/42")))
        waitFor { host.loaded == 1 }
        // One more idle lets the error toast show before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, host.findViewById<View>(R.id.scannerButton).visibility)
        assertEquals(null, host.findViewById<PTEventPassView>(R.id.eventpassView).barcode)
        // The toast's text ends with the encoder's message for empty contents.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Found empty contents"))
    }

    @Test
    fun passWithoutTemplateFetcherOpensThePass() {
        start("QR-1")
        // Without a template fetcher, the hub's fragment still hosts PTPassFragment as its child.
        assertTrue(show(PTCore.hub().eventPassFragment()).child() is PTPassFragment)
    }

    /** A camera preview frame (NV21, its luminance plane first) showing the code on white. */
    private fun frame(size: Camera.Size, format: BarcodeFormat, text: String): ByteArray {
        // The code is rendered at 320x240, and only the part inside the preview size is copied,
        // into the top-left corner.
        val m = MultiFormatWriter().encode(text, format, 320, 240)
        // NV21 is a full luma plane followed by interleaved chroma at a quarter resolution each,
        // hence 1.5 bytes per pixel. A 640x480 preview needs 307200 + 153600 bytes. The chroma is
        // filled with -128 (128 unsigned). Luma is 16 under dark modules and -21 (235 unsigned)
        // elsewhere.
        val data = ByteArray(size.width * size.height * 3 / 2) { -128 }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            val dark = x < m.width && y < m.height && m.get(x, y)
            data[y * size.width + x] = if (dark) 16 else -21
        }
        return data
    }

    @Test
    fun scannerFromDeeplinkReportsOnlyCodesOfItsFormatFilter() {
        val base = start("QR-1")
        // Granted before the fragment is shown, so the scanner can open the camera.
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        val factory = PTScannerFactory(PTRemoteTemplateFetcher("$base/eventpass/templates/eventpass.json"))
        val host = show(factory.getFragment(Uri.parse("goevent://pt/eventpass/scanner/7")))
        val scanner = host.child() as PTScannerFragment
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.closeButton).visibility)

        val camera = Camera.open()
        val size = camera.parameters.previewSize
        // A Code 128 frame comes first; the final assertion shows it is never reported.
        scanner.onPreviewFrame(frame(size, BarcodeFormat.CODE_128, "TICKET-77"), camera)
        // Each poll feeds the QR frame again until a scan is recorded.
        waitFor {
            scanner.onPreviewFrame(frame(size, BarcodeFormat.QR_CODE, "GUEST-5"), camera)
            host.scans.isNotEmpty()
        }
        // There is exactly one entry, although the QR frame may have been fed on several polls.
        assertEquals(listOf("GUEST-5" to CodeType.QR), host.scans)
    }
}
