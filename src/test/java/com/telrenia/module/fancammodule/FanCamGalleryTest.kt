package com.telrenia.module.fancammodule

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.otaliastudios.cameraview.StandInCameraView
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.ptcore.PTCore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/** Starts the stand-in server and PTCore on it, as PTGOInitProvider does with the setting pt.endpoint, and the camera stand-in. */
internal fun fanCamCore(endpointPath: String = "/api/"): String {
    val base = StubServer.start()
    StandInCameraView.install(RuntimeEnvironment.getApplication())
    PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", base + endpointPath, "ev-1")
    return base
}

/** Runs the main looper until the condition holds (network and decoding run on other threads). */
internal fun fanCamWait(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

internal fun fanCamJpeg(file: File, lat: Double? = null): File = file.apply {
    parentFile!!.mkdirs()
    outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    if (lat != null) ExifInterface(path).apply { setLatLong(lat, 2.29); saveAttributes() }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FanCamGalleryTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openGallery(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(fm.golive.woohah94decae8.R.style.AppTheme)
        val activity = controller.setup().get()
        // the "fancam/<id>" deep link, through the factory that PTGOInitProvider registers
        val fragment = PTFanCamFactory(null, app.defaultDir()).getFragment(Uri.parse("https://app.example/fancam/42"))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    private fun AppCompatActivity.page(): View =
        supportFragmentManager.fragments.first { it.isResumed && it.javaClass.simpleName == "PTGalleryFragment" }.requireView()

    private fun View.list() = findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun pagerListsAllOnSiteAndMineWithHeadersAndOpensReviewAndOverlays() {
        fanCamCore()
        val mine = fanCamJpeg(File(app.defaultDir(), "mine.jpg"), lat = 48.85)
        val activity = openGallery()
        val pager = activity.findViewById<ViewPager2>(R.id.gallery_pager)

        // All: the local photo first, then the two event photos of the stand-in server
        fanCamWait("all photos") { activity.page().list().adapter?.itemCount == 3 }
        assertEquals(View.INVISIBLE, activity.page().findViewById<View>(R.id.empty_view).visibility)
        pager.setCurrentItem(1, false)
        fanCamWait("on site photos") { pager.currentItem == 1 && activity.page().list().adapter?.itemCount == 2 }
        pager.setCurrentItem(2, false)
        fanCamWait("my photos") { pager.currentItem == 2 && activity.page().list().adapter?.itemCount == 1 }

        // list style: each photo has its date header; grid style: 3 columns, no headers
        val list = activity.page().list()
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val header = list.getChildAt(0).findViewById<TextView>(R.id.photo_details)
        assertEquals(View.VISIBLE, header.visibility)
        assertTrue(header.text.matches(Regex("\\d\\d:\\d\\d[AP]M, \\w+ \\d+, \\d{4}")))
        activity.findViewById<View>(R.id.btn_gallery_style).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        list.layout(0, 0, 480, 800)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.photo_details).visibility)

        list.getChildAt(0).performClick()
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(PTPhotoReviewActivity::class.java.name, review.component!!.className)
        activity.page().findViewById<View>(R.id.btn_camera).performClick()
        val overlays = shadowOf(activity).nextStartedActivity
        assertEquals(PTOverlayListActivity::class.java.name, overlays.component!!.className)
        assertFalse(overlays.getBooleanExtra("retOverlay", true))
        assertTrue(mine.exists())
    }

    @Test
    fun emptyWorkDirShowsTheEmptyStateOnMine() {
        fanCamCore()
        val activity = openGallery()
        val pager = activity.findViewById<ViewPager2>(R.id.gallery_pager)
        pager.setCurrentItem(2, false)
        fanCamWait("my page") { pager.currentItem == 2 && activity.page().list().adapter != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.page().findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.INVISIBLE, activity.page().list().visibility)
    }
}
