/*
 * Checks how a FanCam template becomes a style and what the preload fetches. template() gives
 * PTDirectTemplateFetcher a fixed JSON document in which only the header URL varies.
 * FanCamTemplateLoader maps that document into overlay and camera styles. PTFanCamPreload is
 * judged by the GET requests StubServer logged and by the files left in the ptmedia cache folder.
 */
package com.telrenia.module.fancammodule

import com.telrenia.module.fancammodule.support.FanCamTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.PTDirectTemplateFetcher
import com.telrenia.module.ptcore.models.PTImage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class FanCamTemplateTest {
    /**
     * OverlayBgColor is a colour string rather than a URL, and the first test expects it as a
     * PTImage.Color item background.
     */
    private fun template(header: String) = PTDirectTemplateFetcher("""{"OverlayList":{"Header":{"URL":"$header"},
        "Background":{"URL":"bg"},"OverlayBgColor":"#FF0000"},"Capture":{"CaptureBtn":{"Asset":{"URL":"capture"}},
        "FlipBtn":{"Asset":{"URL":"flip"}}},"PhotoDetail":{"Background":{"URL":"detail"}}}""")

    @Test
    fun templateBecomesTheStyleWithEachButtonInItsSlot() {
        fanCamCore()
        val style = runBlocking { FanCamTemplateLoader(template("header")).load() }
        assertEquals(PTImage.FromUrl("header"), style.overlaysStyle.header)
        assertEquals(PTImage.FromUrl("bg"), style.overlaysStyle.bg)
        assertTrue(style.overlaysStyle.itemBg is PTImage.Color)
        assertEquals(PTImage.FromUrl("flip"), style.cameraStyle.btnSwitchCamera)
        assertEquals(PTImage.FromUrl("capture"), style.cameraStyle.btnTakePic)
        // The template has no flash entry, so the flash slot is expected to hold the bundled
        // ic_flash drawable.
        assertEquals(PTImage.Local(R.drawable.ic_flash), style.cameraStyle.btnFlash)
        assertEquals(PTImage.FromUrl("detail"), style.cameraStyle.bg)
    }

    @Test
    fun preloadDownloadsOverlaysStyleArtAndEventPhotos() {
        val base = fanCamCore()
        // The header is given a real URL on StubServer, so its download appears in the request log
        // and in the cache.
        runBlocking { PTFanCamPreload(template("$base/fancam/media/overlay3.png")).run() }
        val fetched = StubServer.received.filter { it.method == "GET" }.map { it.path }
        listOf("overlay1.png", "overlay2.png", "overlay3.png", "photo1.png", "photo2.png").forEach {
            assertTrue(it, "/fancam/media/$it" in fetched)
        }
        // one file per distinct URL: 3 overlays (+ app id), the header, 2 event photos
        assertEquals(6, File(RuntimeEnvironment.getApplication().cacheDir, "ptmedia").listFiles()!!.size)
    }
}
