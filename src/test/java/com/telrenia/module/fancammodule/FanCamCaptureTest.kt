/*
 * Tests the FanCam overlay list and camera screens under Robolectric with native graphics, so
 * decoded overlay bitmaps have real pixels to compare. The overlay list returns the tapped overlay
 * and starts the camera. The camera switches overlays, toggles flash and ratio, captures, and
 * saves a JPEG with a location. The lifecycle tests recreate and tear down the screens.
 * ShadowFusedLocation replaces LocationServices for one test to count location requests made
 * without permission, and style is the template fetcher handed to every screen.
 */
package com.telrenia.module.fancammodule

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.StandInCameraView
import com.otaliastudios.cameraview.controls.Flash
import com.telrenia.module.fancammodule.camera.capture.PTCameraActivity
import com.telrenia.module.fancammodule.camera.capture.PTCameraFragment
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.PTDirectTemplateFetcher
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FanCamCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so it is evaluated on each access rather than once at construction.
     */
    private val dir get() = app.defaultDir()
    private val style = PTDirectTemplateFetcher("""{"OverlayList":{"OverlayBgColor":"#FF00FF"}}""")

    /**
     * Reads pixel (1, 1) and returns (red, blue), or null while no BitmapDrawable is set. overlay1
     * is expected as 255 to 0 and the last overlay as 0 to 255.
     */
    private fun ImageView.color() = (drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1)?.let { Color.red(it) to Color.blue(it) }

    @Test
    fun overlayListReturnsTheOverlayAndOpensTheCameraWithItsStyle() {
        fanCamCore()
        val list = Robolectric.buildActivity(PTOverlayListActivity::class.java,
            PTCore.hub().overlayActivityIntent(false, dir, style)).setup().get()
        val grid = list.findViewById<RecyclerView>(R.id.overlayList)
        fanCamWait("overlays") { grid.adapter?.itemCount == 3 }
        // RecyclerView creates item views only during layout, so the grid is measured and laid out
        // at 480x800 by hand before its children are read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 480, 800)
        // item background from the style's OverlayBgColor
        fanCamWait("item background") { grid.getChildAt(1).background != null }
        // Taps the second item; the result's preview URL must point at overlay2.png and keep the
        // app query parameter.
        grid.getChildAt(1).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        val overlay = shadowOf(list).resultIntent.getParcelableExtra<PTOverlay>(KEY_OVERLAY)!!
        assertTrue((overlay.preview as com.telrenia.module.ptcore.models.PTImage.FromUrl).url.endsWith("overlay2.png?app=app-1"))
        assertTrue(list.isFinishing)
        // nobody claimed the overlay (retOverlay false): the camera opens, with the list's style fetcher
        val camera = shadowOf(list).nextStartedActivity
        assertEquals(PTCameraActivity::class.java.name, camera.component!!.className)
        // The fetcher given to the list must reach the camera intent.
        assertNotNull(camera.getParcelableExtra(KEY_TEMPLATE_FETCHER))
    }

    @Test
    fun cameraSwipesOverlaysTakesAPictureAndDoneSavesItWithOverlayAndLocation() {
        fanCamCore()
        val url = com.telrenia.module.ptcore.models.PTImage.FromUrl(mediaUrl("overlay1.png"))
        // The same URL serves as both images of the first overlay.
        val first = PTOverlay(url, url, null)
        val activity = Robolectric.buildActivity(PTCameraActivity::class.java,
            PTCore.hub().cameraActivity(first, dir, style)).setup().get()
        // single() throws unless exactly one camera fragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<PTCameraFragment>().single()
        val overlayView = activity.findViewById<ImageView>(R.id.overlay_view)
        fanCamWait("first overlay") { overlayView.color() == 255 to 0 }
        // tutorial on first use
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tutorial_overlay).visibility)

        // once the overlays are in, back from the first wraps to the last
        val loaded = PTCameraFragment::class.java.getDeclaredField("overlays").apply { isAccessible = true }
        // prevOverlay is used only after the fragment's private overlays field, read by
        // reflection, is non-null.
        fanCamWait("overlay list") { loaded.get(fragment) != null }
        // From the first overlay, prev goes to the last (0 to 255), and next from the last returns
        // to the first.
        fragment.prevOverlay()
        fanCamWait("last overlay") { overlayView.color() == 0 to 255 }
        fragment.nextOverlay()
        fanCamWait("wrapped to first") { overlayView.color() == 255 to 0 }

        // One tap sets Flash.ON on the camera view.
        activity.findViewById<View>(R.id.btn_flash).performClick()
        assertEquals(Flash.ON, activity.findViewById<CameraView>(R.id.camera_view).flash)
        activity.findViewById<View>(R.id.btn_switch_ratio).performClick()
        // One tap on the ratio button makes its label the _1_1 string.
        assertEquals(app.getString(R.string._1_1), activity.findViewById<TextView>(R.id.btn_switch_ratio).text.toString())

        activity.findViewById<View>(R.id.btn_take_pic).performClick()
        val image = activity.findViewById<ImageView>(R.id.image_view)
        // After capture, the picture shows in image_view, the done button appears and the camera
        // view is hidden.
        fanCamWait("picture") { image.drawable != null }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_done).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.camera_view).visibility)

        activity.findViewById<View>(R.id.btn_done).performClick()
        // single throws unless exactly one JPEG was saved in dir.
        val saved = dir.listFiles()!!.single { it.name.endsWith(".jpg") }
        // The EXIF position must match StandInCameraView's test coordinates within 1e-4 degrees.
        val latLong = ExifInterface(saved.path).latLong!!
        assertEquals(StandInCameraView.TEST_LATITUDE, latLong[0], 1e-4)
        assertEquals(StandInCameraView.TEST_LONGITUDE, latLong[1], 1e-4)
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(PTPhotoReviewActivity::class.java.name, review.component!!.className)
        // The review screen gets the saved file, and the camera activity finishes.
        assertEquals(saved, review.getParcelableExtra<PTPhoto>(KEY_PHOTO)!!.localFile)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theAppsOwnCameraScreenHoldsTheRealCameraView() {
        // fanCamCore is not used, so StandInCameraView.install is not called. The layout must then
        // hold exactly the CameraView class, not a subclass.
        PTCore.init(app, "brand-1", "app-1", stubserver.StubServer.start() + "/api/", "ev-1")
        val url = com.telrenia.module.ptcore.models.PTImage.FromUrl(mediaUrl("overlay1.png"))
        val activity = Robolectric.buildActivity(PTCameraActivity::class.java,
            PTCore.hub().cameraActivity(PTOverlay(url, url, null), dir, style)).setup().get()
        assertEquals(CameraView::class.java, activity.findViewById<View>(R.id.camera_view).javaClass)
    }

    /**
     * Builds the controller without setup, so each test chooses the lifecycle steps.
     */
    private fun camera() = Robolectric.buildActivity(PTCameraActivity::class.java, PTCore.hub().cameraActivity(
        PTOverlay(com.telrenia.module.ptcore.models.PTImage.FromUrl(mediaUrl("overlay1.png"))), dir, style))

    @Test
    fun aRotatedCameraOrOverlayListHoldsOneFragment() {
        fanCamCore()
        // recreate() destroys and rebuilds the activity. One camera fragment afterwards shows that
        // the restored fragment is not joined by a new one.
        val controller = camera().setup().recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<PTCameraFragment>().size)
        val list = Robolectric.buildActivity(PTOverlayListActivity::class.java, PTCore.hub().overlayActivityIntent(false, dir, style))
        // The overlay list must also hold a single fragment of any type after recreation.
        assertEquals(1, list.setup().recreate().get().supportFragmentManager.fragments.size)
    }

    @Test
    fun leavingTheCameraWhileTheTutorialShowsIsSafe() {
        fanCamCore()
        val controller = camera().setup()
        assertEquals(View.VISIBLE, controller.get().findViewById<TextView>(R.id.tutorial_overlay).visibility)
        // The screen is destroyed while the tutorial is still visible. The test passes if running
        // the delayed work afterwards throws nothing.
        controller.pause().stop().destroy()
        // the tutorial's 5 s hiding comes after the screen is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }

    @Test
    @Config(shadows = [ShadowFusedLocation::class])
    fun aDeniedLocationPermissionRequestsNoLocationOnLaterResumes() {
        fanCamCore()
        // The counter is static, so it is reset before this test counts.
        ShadowFusedLocation.unpermitted = 0
        val controller = camera().setup()
        // Setup asked only for fine location, and Robolectric leaves it ungranted, which is the
        // denied case.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
        // the user denied it; the screen resumes again
        controller.pause().resume()
        // After pause and resume, no location updates were requested while the permission was
        // missing.
        assertEquals(0, ShadowFusedLocation.unpermitted)
    }

    /**
     * Reads StubServer.baseUrl, so the server must have been started first.
     */
    private fun mediaUrl(name: String) = stubserver.StubServer.baseUrl + "/fancam/media/$name?app=app-1"
}

/** Play services' fused location (not on a Robolectric device): counts the update requests made without the location permission. */
@Implements(LocationServices::class)
class ShadowFusedLocation {
    /**
     * Every method of the proxy returns null. Only calls to requestLocationUpdates made while
     * ACCESS_FINE_LOCATION is not granted to the activity increment unpermitted.
     */
    companion object {
        var unpermitted = 0

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                if (method.name == "requestLocationUpdates" &&
                    activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) unpermitted++
                null
            } as FusedLocationProviderClient
    }
}
