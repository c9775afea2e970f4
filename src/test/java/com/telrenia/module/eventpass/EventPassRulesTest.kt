/*
 * Checks four rules of the event pass module under Robolectric. The white-area detector ignores
 * white that touches the frame's edge. A frame with no white area gets a fixed fallback box and a
 * code bitmap of the same size. Preloading requests the template and then its media, and a swipe
 * is reported along its larger axis. Each test initialises PTCore itself, and tearDown stops
 * StubServer after every test.
 */
package com.telrenia.module.eventpass

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.telrenia.module.eventpass.detector.OpenCvDetector
import com.telrenia.module.eventpass.models.CodeSpec
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.pass.PTEventPassRepository
import com.telrenia.module.eventpass.support.PTEventPassPreload
import com.telrenia.module.eventpass.support.SwipeDetector
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.models.PTImage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class EventPassRulesTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun detectorFindsTheWhiteAreaInsideTheFrameNotAtItsEdge() {
        val frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(106, 27, 154)) }
        // Bounds are end-exclusive, so Rect(40, 60, 140, 160) paints a 100x100 square, and the
        // assertion expects exactly that rect back from getWhiteRect.
        fun fill(r: Rect) { for (y in r.top until r.bottom) for (x in r.left until r.right) frame.setPixel(x, y, Color.WHITE) }
        fill(Rect(0, 0, 200, 30))        // a white band along the top edge is not the code area
        fill(Rect(40, 60, 140, 160))
        assertEquals(Rect(40, 60, 140, 160), OpenCvDetector().getWhiteRect(frame))
    }

    @Test
    fun frameWithoutWhiteAreaGetsTheFallbackBoxAndTheCodeItsSize() {
        // The endpoint is loopback port 9 and the frame is a plain PTImage.Color, so this test
        // starts no StubServer.
        PTCore.init(ctx, "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1")
        val repository = PTEventPassRepository(ctx, PTCore.core.mediaLoader)
        repository.loadFrame(ImgSpec(PTImage.Color(Color.rgb(26, 35, 126)), 600, 800), CodeSpec("QR-9"))
        // loadFrame finishes on other threads, so waitFor idles the main looper until codeData
        // holds a value.
        waitFor { repository.codeData.value != null }
        val code = repository.codeData.value!!.data!!
        // For the 600x800 frame the expected box is 200x200, spanning x 200..400 (centred in 600)
        // and y 150..350.
        assertEquals(Rect(200, 150, 400, 350), code.rect)
        assertEquals(200 to 200, code.bitmap.width to code.bitmap.height)
    }

    @Test
    fun preloadFetchesTheTemplatesPassMedia() = runBlocking {
        val base = StubServer.start()
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1")
        PTEventPassPreload(PTRemoteTemplateFetcher("$base/eventpass/templates/eventpass.json")).run()
        // The whole request list is compared. The template must come first and the two media files
        // follow in this order, so any extra request fails the test.
        assertEquals(listOf("/eventpass/templates/eventpass.json", "/eventpass/media/bg.png", "/eventpass/media/frame.png"),
            StubServer.received.map { it.path })
    }

    @Test
    fun swipeGoesByTheDominantAxis() {
        val seen = mutableListOf<String>()
        val detector = object : SwipeDetector(ctx) {
            override fun onSwipeLeft() { seen += "left" }
            override fun onSwipeRight() { seen += "right" }
            override fun onSwipeUp() { seen += "up" }
            override fun onSwipeDown() { seen += "down" }
        }
        val view = View(ctx)
        // Each gesture goes to the same detector as DOWN at (100, 100), a MOVE at half the offset
        // and an UP at the full offset, 20 ms apart.
        fun swipe(dx: Float, dy: Float) {
            val t = SystemClock.uptimeMillis()
            detector.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            detector.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0))
            detector.onTouch(view, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0))
        }
        swipe(0f, 200f)
        swipe(150f, -80f)
        swipe(-150f, 150f)
        swipe(50f, 0f)
        // Traced: (0, 200) is down. (150, -80) has |dx| > |dy|, so it is right. (-150, 150) is a
        // tie and is expected as down. (50, 0) is expected to report nothing, while 150 px along x
        // was enough.
        assertEquals(listOf("down", "right", "down"), seen)
    }
}
