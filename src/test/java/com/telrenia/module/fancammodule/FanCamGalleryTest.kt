/*
 * Tests the FanCam gallery pager and its photo scanning, and holds helpers shared with the capture
 * tests. fanCamCore prepares the server, the camera view and PTCore. fanCamWait idles the main
 * looper until a condition holds, and fanCamJpeg writes small JPEG files. openGallery opens the
 * gallery through the fancam deep-link factory, and pages() and page() find the resumed page,
 * whose list and empty view the tests check. By index, the pages are All, On site and Mine, as the
 * test comments and counts show.
 */
package com.telrenia.module.fancammodule

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.otaliastudios.cameraview.StandInCameraView
import com.sun.management.UnixOperatingSystemMXBean
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.gallery.PTGalleryPagerFragment
import com.telrenia.module.fancammodule.gallery.support.PhotoFileObserver
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import java.io.File
import java.lang.management.ManagementFactory
import kotlinx.coroutines.runBlocking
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
    // Returns the server's base URL. endpointPath lets a test point PTCore at another path, such
    // as /down/.
    val base = StubServer.start()
    StandInCameraView.install(RuntimeEnvironment.getApplication())
    // Robolectric's native graphics looks up its JNI classes once, right only on the thread that loaded it: the
    // first file decode is made here, on the test's thread, before the media loader decodes on its own threads.
    BitmapFactory.decodeFile(File.createTempFile("first-decode", ".jpg").path)
    PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", base + endpointPath, "ev-1")
    return base
}

/** Runs the main looper until the condition holds (network and decoding run on other threads). */
internal fun fanCamWait(what: String, condition: () -> Boolean) {
    // Gives up after 15 s with an AssertionError naming what. The looper is idled before each
    // check, so work posted from other threads is seen.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * Creates the parent directories and writes an 8x8 JPEG at quality 90. When lat is given, it also
 * writes EXIF coordinates with longitude 2.29. It returns the same file.
 */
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
        // The theme is set before setup so that onCreate and the fragment's views use it.
        controller.get().setTheme(fm.golive.woohah94decae8.R.style.AppTheme)
        val activity = controller.setup().get()
        // the "fancam/<id>" deep link, through the factory that PTGOInitProvider registers
        val fragment = PTFanCamFactory(null, app.defaultDir()).getFragment(Uri.parse("https://app.example/fancam/42"))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** The gallery pages (the pager fragment holds them). */
    private fun AppCompatActivity.pages() = supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        .filter { it.javaClass.simpleName == "PTGalleryFragment" }

    /**
     * Returns the first resumed page; first throws NoSuchElementException if none is resumed.
     */
    private fun AppCompatActivity.page(): View = pages().first { it.isResumed }.requireView()

    private fun View.list() = findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun pagerListsAllOnSiteAndMineWithHeadersAndOpensReviewAndOverlays() {
        fanCamCore()
        val mine = fanCamJpeg(File(app.defaultDir(), "mine.jpg"), lat = 48.85)
        val activity = openGallery()
        val pager = activity.findViewById<ViewPager2>(R.id.gallery_pager)

        // All: the local photo first, then the two event photos of the stand-in server
        fanCamWait("all photos") { activity.page().list().adapter?.itemCount == 3 }
        // The empty view is INVISIBLE, not GONE, when the page has photos.
        assertEquals(View.INVISIBLE, activity.page().findViewById<View>(R.id.empty_view).visibility)
        pager.setCurrentItem(1, false)
        // Each wait also checks currentItem, so the count belongs to the newly selected page: 2 on
        // site and 1 mine.
        fanCamWait("on site photos") { pager.currentItem == 1 && activity.page().list().adapter?.itemCount == 2 }
        pager.setCurrentItem(2, false)
        fanCamWait("my photos") { pager.currentItem == 2 && activity.page().list().adapter?.itemCount == 1 }

        // list style: each photo has its date header; grid style: 3 columns, no headers
        val list = activity.page().list()
        // Item views exist only after layout, so the list is measured and laid out at 480x800.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val header = list.getChildAt(0).findViewById<TextView>(R.id.photo_details)
        assertEquals(View.VISIBLE, header.visibility)
        // The header is hh:mm with AM or PM, a comma, a word, a day number, a comma and a
        // four-digit year.
        assertTrue(header.text.matches(Regex("\\d\\d:\\d\\d[AP]M, \\w+ \\d+, \\d{4}")))
        activity.findViewById<View>(R.id.btn_gallery_style).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // There are three columns after one tap on the style button. Laying out again binds the
        // rows in grid style, where the header is GONE.
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        list.layout(0, 0, 480, 800)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.photo_details).visibility)

        // Tapping a photo opens the review screen, and the page's camera button opens the overlay
        // list.
        list.getChildAt(0).performClick()
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(PTPhotoReviewActivity::class.java.name, review.component!!.className)
        activity.page().findViewById<View>(R.id.btn_camera).performClick()
        val overlays = shadowOf(activity).nextStartedActivity
        assertEquals(PTOverlayListActivity::class.java.name, overlays.component!!.className)
        // The default is true, so false here means the gallery sends false explicitly.
        assertFalse(overlays.getBooleanExtra(KEY_RETURN_OVERLAY, true))
        // The local file is still there after these screens open.
        assertTrue(mine.exists())
    }

    @Test
    fun emptyWorkDirShowsTheEmptyStateOnMine() {
        fanCamCore()
        val activity = openGallery()
        val pager = activity.findViewById<ViewPager2>(R.id.gallery_pager)
        pager.setCurrentItem(2, false)
        // Waits only for an adapter, then idles once more so the empty state is applied before it
        // is read.
        fanCamWait("my page") { pager.currentItem == 2 && activity.page().list().adapter != null }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.page().findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.INVISIBLE, activity.page().list().visibility)
    }

    @Test
    fun aTapOpensTheTappedPhotoAfterAnEarlierOneIsGone() {
        fanCamCore()
        // Two local photos without coordinates.
        val photos = listOf("a.jpg", "b.jpg").map { fanCamJpeg(File(app.defaultDir(), it)) }
        val activity = openGallery()
        val pager = activity.findViewById<ViewPager2>(R.id.gallery_pager)
        pager.setCurrentItem(2, false)
        fanCamWait("my photos") { pager.currentItem == 2 && activity.page().list().adapter?.itemCount == 2 }
        val list = activity.page().list()
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The test does not assume which file the first row holds; it keeps whichever one was
        // opened.
        val first = shadowOf(activity).nextStartedActivity.getParcelableExtra<PTPhoto>(KEY_PHOTO)!!.localFile!!
        // the first is deleted; back on Mine the list is read again and the other row moves up
        first.delete()
        pager.setCurrentItem(1, false)
        // Switching to On site makes page() return another view. Returning to Mine must give back
        // the same RecyclerView, now with one row.
        fanCamWait("on site") { activity.page().list() != list }
        pager.setCurrentItem(2, false)
        fanCamWait("one photo left") { activity.page().list() == list && list.adapter?.itemCount == 1 }
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The remaining row must open the file that was not deleted.
        assertEquals(photos.single { it != first }, shadowOf(activity).nextStartedActivity.getParcelableExtra<PTPhoto>(KEY_PHOTO)!!.localFile)
    }

    @Test
    fun aPagerBehindAnotherScreenKeepsNoPageResumedAndComesBack() {
        fanCamCore()
        val activity = openGallery()
        // There are no local files here, so All lists only the two server photos.
        fanCamWait("all photos") { activity.page().list().adapter?.itemCount == 2 }
        val gallery = activity.supportFragmentManager.fragments.filterIsInstance<PTGalleryPagerFragment>().single()
        // Once replaced, the pager sits on the back stack and is no longer in the activity's
        // fragment list. Its pages are found through the gallery reference kept before.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((activity.supportFragmentManager.fragments + gallery.childFragmentManager.fragments).none {
            it.isResumed && it.javaClass.simpleName == "PTGalleryFragment" })
        activity.supportFragmentManager.popBackStack()
        // After popping back, exactly one page is resumed again and still lists both photos.
        fanCamWait("all photos again") { activity.pages().count { it.isResumed } == 1 && activity.page().list().adapter?.itemCount == 2 }
    }

    @Test
    fun aGalleryWhoseServerFailsKeepsRunning() {
        // Points PTCore at /down/, whose photo list the test expects to fail.
        fanCamCore("/down/")
        var crash: Throwable? = null
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Records any uncaught exception on the test thread; the finally block restores the
        // previous handler.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            val asked = StubServer.received.size
            val activity = openGallery()
            // Only requests made after opening the gallery are counted.
            fanCamWait("refused photo list") { StubServer.received.drop(asked).any { it.path.startsWith("/down/") } }
            // The pause and a further idle let the failed response reach the main thread before
            // the checks.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, crash)
            // The failure leaves the empty state visible.
            assertEquals(View.VISIBLE, activity.page().findViewById<View>(R.id.empty_view).visibility)
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun aScanClosesEachPhotoFile() {
        fanCamCore()
        val dir = File(app.cacheDir, "scan")
        // Writes forty files in their own directory under the cache, apart from the gallery's work
        // directory.
        repeat(40) { fanCamJpeg(File(dir, "p$it.jpg")) }
        val os = ManagementFactory.getOperatingSystemMXBean() as UnixOperatingSystemMXBean
        val open = os.openFileDescriptorCount
        runBlocking { PhotoFileObserver(dir).readFiles() }
        // UnixOperatingSystemMXBean reports the JVM's open descriptors. Fewer than 20 extra after
        // reading 40 files shows the scan does not keep one open per file.
        assertTrue(os.openFileDescriptorCount - open < 20)
    }
}
