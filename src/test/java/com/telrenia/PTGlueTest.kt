/*
 * Robolectric tests of how the launcher joins the PT modules: start-up set-up of PTCore, PT
 * features of the settings, deeplinks, preloads, media loading and module screens. setUp starts
 * StubServer and points the PT and launcher endpoints at it through system properties; tearDown
 * stops it, clears the properties and resets FeatureHelper's lastFeature. startApp installs the
 * providers, can feed a QR code, then builds MainMobileActivity. open and shown pick a left-menu
 * feature and wait until the PTGOFragment host shows a new child screen. Much of the work runs on
 * background threads while the main looper is paused, so waitFor and runFor idle the looper by
 * hand in real time.
 */
package com.telrenia

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.AppLauncher
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.config
import com.allevan.android.goevent.goframework.ota.GOAbstractUpdaterTask
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.StoreManager
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.otaliastudios.cameraview.StandInCameraView
import com.telrenia.module.eventpass.OPEN_SCANNER
import com.telrenia.module.eventpass.PTEventPassFragment
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.eventpass.pass.PTEventPassView
import com.telrenia.module.eventpass.pass.PTPassFragment
import com.telrenia.module.eventpass.scanner.PTScannerFragment
import com.telrenia.module.fancammodule.camera.capture.PTCameraActivity
import com.telrenia.module.fancammodule.camera.capture.PTCameraFragment
import com.telrenia.module.fancammodule.camera.overlaylist.PTOverlayListActivity
import com.telrenia.module.formmodule.all
import com.telrenia.module.formmodule.form.items.DatePickerItemView
import com.telrenia.module.formmodule.form.items.DropDownItemView
import com.telrenia.module.ptcheckin.PTCheckInFragment
import com.telrenia.module.ptcheckin.PTCheckInPreload
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptwebview.PTWebViewFragment
import com.telrenia.module.ptwebview.PTWebViewRedirectionFragment
import com.telrenia.module.ptwebview.support.PTWebViewInterface
import com.telrenia.module.ptwebview.support.PTWebViewQrProvider
import com.telrenia.module.ptwebview.types.PTWebRegData
import com.telrenia.module.surveymodule.survey.PTSurveyFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubResponse
import stubserver.StubServer
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.TimeZone

/** The PT glue as the app joins it: the manifest's PTGOInitProvider at start, PT features of the config, deeplinks. */
@RunWith(RobolectricTestRunner::class)
class PTGlueTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by startApp or by tests that build the activity themselves; tests that never set it must
     * not touch activity.
     */
    private lateinit var controller: ActivityController<MainMobileActivity>
    /**
     * A getter, so after recreate it returns the new activity instead of the old one.
     */
    private val activity get() = controller.get()

    /** The last feature (process-wide) of another test's config is none of this one's. */
    private fun forgetLastFeature() =
        FeatureHelper::class.java.getDeclaredField("lastFeature").apply { isAccessible = true }.set(FeatureHelper, null)

    @Before
    fun setUp() {
        forgetLastFeature()
        // start returns the server's base URL. The PT endpoint gets "/api/", which core.endpoint
        // shows again; goevent.server reads baseUrl, which is only set once start has run.
        System.setProperty("pt.endpoint", StubServer.start() + "/api/")
        System.setProperty("goevent.server", StubServer.baseUrl)
    }

    @After
    fun tearDown() {
        // Stops the server first, then clears both properties and the last feature, so the next
        // test starts without them.
        StubServer.stop()
        System.clearProperty("pt.endpoint")
        System.clearProperty("goevent.server")
        forgetLastFeature()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        // A ten-second real-time limit, after which check throws IllegalStateException naming what
        // was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Runs callbacks that background threads posted to the main looper, which does not run
            // them on its own under Robolectric.
            shadowOf(Looper.getMainLooper()).idle()
            // A short real sleep lets the background threads and the server move on; the condition
            // is checked again about every 20 ms.
            Thread.sleep(20)
        }
    }

    private fun startApp(qr: String?) {
        // Must come before anything reads PTCore.core or the QR provider.
        AppLauncher.installProviders(app)
        // Feeding the QR before the activity exists makes the user known to the first screen; null
        // leaves the user unregistered, so the registration page is shown.
        qr?.let { (PTCore.core.qrProvider as PTWebViewQrProvider).newQr(it) }
        controller = Robolectric.buildActivity(MainMobileActivity::class.java).setup()
        // Moves the looper clock ten seconds forward without real waiting, which runs the
        // launcher's delayed start-up steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    /**
     * as? gives null while the container shows anything other than a PT host.
     */
    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? PTGOFragment
    /**
     * The module screen lives in the host's own child fragment manager, in R.id.ptfragment.
     */
    private fun child() = host()?.childFragmentManager?.findFragmentById(R.id.ptfragment)

    /** The feature's host and the module screen it shows, once the user lookup has run. */
    private fun open(feature: String, position: Int): Pair<PTGOFragment, Fragment> {
        // Kept so the wait can tell a new screen from the one still shown.
        val old = child()
        // position is the feature's index in the left menu.
        activity.onLeftMenuFeatureSelected(feature, position)
        return shown(old)
    }

    private fun shown(old: Fragment? = null): Pair<PTGOFragment, Fragment> {
        // Compares references with !==, so a new instance of the same class counts as a new
        // screen.
        waitFor("a PT screen") { child().let { it != null && it !== old } }
        return host()!! to child()!!
    }

    @Test
    fun bootstrapSetsUpPTCoreFromTheTextsAndTheFactoryCopiesTheLegacyQr() {
        // commit writes the old QR synchronously, before start-up reads it.
        SecureSharedPreferences("goevent", app).edit().putString(GOUtils.getQRCodeKey(), "QR-1002").commit()
        startApp(null)
        val core = PTCore.core
        assertEquals(listOf("brand-1", "app-1", "event-1", StubServer.baseUrl + "/api/"),
            listOf(core.brandId, core.mobileAppId, core.eventId, core.endpoint))
        // Sorted, so the comparison does not depend on the order in which mappings are kept.
        assertEquals(listOf("goevent://pt/badges/circuit-1", "goevent://pt/checkin/expo-hall?platformModuleId=expo-hall",
            "goevent://pt/eventpass/badge/pass-1"), core.deeplinkHandler().mappingsLinksList().sorted())
        // the scanner deeplink opens the event pass in scanner mode
        val scanner = core.deeplinkHandler().getFragmentOrNull(Uri.parse("goevent://pt/eventpass/scanner/s-1"))
        // The scanner link maps to the event pass fragment with OPEN_SCANNER set, not to a scanner
        // screen of its own.
        assertTrue(scanner is PTEventPassFragment && scanner.requireArguments().getBoolean(OPEN_SCANNER))

        val factory = PTGOFactory.from(app)
        // Copying the old QR runs in the background after the factory is created, so the test
        // polls until the provider returns it.
        waitFor("the legacy QR") { runBlocking { core.qrProvider!!.getQrCode() } == "QR-1002" }
        // The check-in feature's params list carries the check-in deeplink instead of the raw
        // feature argument.
        assertEquals(arrayListOf("goevent://pt/checkin/expo-hall?platformModuleId=expo-hall"),
            factory.getPTGOFragment("ptthuziscancode", "813006").args!!.getStringArrayList("params"))
        // With these settings the factory has no survey fragment for this argument.
        assertEquals(null, factory.getFragOrNull("ptthuzisurvey", listOf("cfg-1")))
    }

    @Test
    fun featureShowsRegistrationThenTheModuleAndSyncsTagsAfterRegistering() {
        startApp(null)
        val (unregistered, registration) = open("ptthuzieventpass", 4)
        // Without a QR the event pass feature first shows the registration redirect with its URL
        // argument.
        assertTrue(registration is PTWebViewRedirectionFragment)
        assertEquals("https://register.events.example/registration", registration.requireArguments().getString("URL"))

        (PTCore.core.qrProvider as PTWebViewQrProvider).newQr("QR-1001")
        // onWebReg returns null here; registering switches the host to the module in the
        // background.
        assertEquals(null, unregistered.onWebReg(PTWebRegData("QR-1001", "A-1", 0, null, null), null))
        val (_, pass) = shown(registration)
        assertTrue(pass is PTEventPassFragment)
        // The attendee's tags arrive from the token request and are kept in the store as a JSON
        // array string under "pt_tags".
        waitFor("the tags in the store") {
            StoreManager.from(app).store.state?.customValues?.get("pt_tags") == """["VIP","BACKSTAGE","PRESS"]"""
        }
        assertTrue(StubServer.received.any { it.path == "/api/brand/brand-1/event/event-1/attendee/tokens/QR-1001" })

        val (survey, form) = open("ptthuzisurvey", 6)
        assertTrue(form is PTSurveyFragment)
        // Reading a code in the survey shows a dialog with the message checked below.
        survey.onScanned("code", CodeType.QR)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Your code has been read.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // Finishing the survey returns to the event pass feature, as the host's "feature" argument
        // shows.
        survey.onCompleted()
        val (after, eventPass) = shown(form)
        assertEquals("ptthuzieventpass", after.requireArguments().getString("feature"))
        assertTrue(eventPass is PTEventPassFragment)
    }

    @Test
    fun deeplinkFeatureOpensItsModuleAndDismissRebuildsIt() {
        startApp("QR-1001")
        val (pt, checkIn) = open("ptthuziscancode", 7)
        assertTrue(checkIn is PTCheckInFragment)
        // Dismissing check-in rebuilds the module, with a new instance of the same class.
        pt.onCheckInDismiss()
        val (_, again) = shown(checkIn)
        assertTrue(again is PTCheckInFragment)
        assertNotSame(checkIn, again)
        // a goevent:// link reaches the launcher through the manifest, which hands it to the PT screen shown
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("goevent://pt/eventpass/badge/pass-1"))
        // resolveActivity checks the manifest's intent filter for the link, without starting
        // anything.
        assertEquals(MainMobileActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // newIntent delivers the link to the running activity, which hands it to the PT screen
        // shown.
        controller.newIntent(link)
        assertTrue(shown(again).second is PTEventPassFragment)
    }

    @Test
    fun linkThatStartsTheAppKeepsItsModuleOverTheFeature() {
        // config(app, ...) is the settings function from goframework. The empty ad list keeps an
        // ad from covering the start.
        config(app, """"interstitial_ads": [], "features": [{"id": "ptthuziscancode", "fragment": "com.telrenia.PTGOFragment", "args": {"params": "813006"}}]""")
        AppLauncher.installProviders(app)
        (PTCore.core.qrProvider as PTWebViewQrProvider).newQr("QR-1001")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("goevent://pt/eventpass/badge/pass-1"))
        // The link is the starting intent, not a later one.
        controller = Robolectric.buildActivity(MainMobileActivity::class.java, link).setup()
        waitFor("the linked pass") { child() is PTEventPassFragment }
        // the feature's own user lookup comes after the link, and leaves the linked screen
        runFor(3_000)
        assertTrue(child() is PTEventPassFragment)
    }

    private fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // Unlike waitFor it has no condition and always takes the full time, idling the looper
        // about every 20 ms.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    @Test
    fun rotationKeepsTheModuleALinkOpenedOverTheFeature() {
        startApp("QR-1001")
        val (_, badges) = open("ptthuzibadge", 5)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("goevent://pt/eventpass/badge/pass-1")))
        assertTrue(shown(badges).second is PTEventPassFragment)
        controller.recreate()
        runFor(3_000)
        assertTrue(child() is PTEventPassFragment)
        // After recreation the menu still marks the feature, at index 5, while the module stays
        // the one the link opened.
        assertTrue(activity.findViewById<ViewGroup>(R.id.left_menu).getChildAt(5).isSelected)
    }

    @Test
    fun aLaterLoadIntoAViewReplacesAnEarlierOneStillPending() {
        startApp(null)
        // Set on the server's thread once the slow response has been sent.
        var slowServed = false
        StubServer.route("GET", "/art/(slow|fast)") { _, m ->
            val slow = m.groupValues[1] == "slow"
            // Holds the slow request for half a second, so the fast one, requested later, is
            // answered first.
            if (slow) Thread.sleep(500)
            // the slower one is the 120x160 frame, the faster one the 8x8 background
            StubResponse(200, StubServer.data(if (slow) "eventpass/media/frame.png" else "pt/media/bg.png").readBytes(), "image/png")
                .also { slowServed = slowServed || slow }
        }
        val view = ImageView(activity)
        listOf("slow", "fast").forEach {
            // Both loads target the same view, the slow one first.
            PTCore.core.mediaLoader.load(PTImage.FromUrl("${StubServer.baseUrl}/art/$it"), PTMediaTarget.Into(view)).asDrawable()
        }
        waitFor("both pictures") { slowServed && view.drawable != null }
        // One more real second gives the slow response time to arrive and, if it were not dropped,
        // to replace the picture.
        runFor(1_000)
        // A width of 8 shows that the later load's picture stayed in the view.
        assertEquals(8, (view.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun deviceIdWebViewShowsItsPageOfTheRegistrationSite() {
        startApp("QR-1001")
        val (_, photos) = open("deviceidwebview", 8)
        val wv = shadowOf(photos.requireView().findViewById<WebView>(R.id.ptwebviewWV))
        waitFor("the page") { wv.lastLoadedUrl != null }
        val deviceId = runBlocking { PTCore.core.idProvider.getDeviceId() }.orEmpty()
        // The page is the registration site's media page, with the device id as its query.
        assertEquals("https://register.events.example/media?deviceId=$deviceId", wv.lastLoadedUrl)
    }

    @Test
    fun preloadTaskRunsTheMappedDeeplinksPreloadsThenMarksSuccess() {
        System.setProperty("goevent.server", StubServer.baseUrl)
        AppLauncher.installProviders(app)
        // The version URL, the data URL with %d for the version number, and the preferences key of
        // the stored version.
        val task = GOPTPreloadTask(app, "https://updates.example/2021/latest/version",
            "https://updates.example/2021/latest/data-v%d.zip", "current_image_version_woohah-2021")
        try {
            // The first run finds a version and runs the preloads.
            assertEquals(GOAbstractUpdaterTask.Result.DONE, task.run())
            // done once: no newer version, so no more work
            assertEquals(GOAbstractUpdaterTask.Result.NOTHING_TO_DO, task.run())
        } finally {
            System.clearProperty("goevent.server")
        }
        // The whole run ends by storing the success flag.
        assertTrue(SecureSharedPreferences("goevent", app).getBoolean("PT_PRELOAD_SUCCESSFUL", false))
        // A request under the circuit's badge path shows that the mapped badge deeplink's preload
        // ran.
        assertTrue(StubServer.received.any { "/event/event-1/Badges/Circuits/circuit-1/" in it.path })
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with the width as the row stride.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    /** The pass draws in RGB_565, which rounds each channel. */
    private fun assertColour(hex: String, px: Int) =
        listOf(16, 8, 0).forEach { assertEquals((Color.parseColor(hex) shr it and 255).toDouble(), (px shr it and 255).toDouble(), 8.0) }

    @Test
    fun leftMenuEventPassShowsTheTemplatesBackgroundAndFrameWithTheUsersQr() {
        startApp("QR-1001")
        val (_, eventPass) = open("ptthuzieventpass", 4)
        val pass = eventPass.requireView().findViewById<PTEventPassView>(R.id.eventpassView)
        val layout = eventPass.requireView().findViewById<View>(R.id.layout)
        // frame is private, so it is read through reflection.
        val frameField = PTEventPassView::class.java.getDeclaredField("frame").apply { isAccessible = true }
        // The QR, the frame and the background load separately, so all three are awaited together.
        waitFor("the user's QR, frame and background") {
            pass.barcode != null && frameField.get(pass) != null && layout.background is BitmapDrawable
        }
        // the template's bg.png (#263238) behind, its frame.png (#6A1B9A, a white square for the QR) on the pass
        val bg = layout.background as BitmapDrawable
        // The background's corner pixel, compared with a tolerance of 8 per channel.
        assertColour("#263238", bg.bitmap.getPixel(0, 0))
        val frame = frameField.get(pass) as Bitmap
        assertColour("#6A1B9A", frame.getPixel(1, 1))
        val qr = pass.barcode!!
        // The pixel under the QR's centre on the frame must be white, the square left for the
        // code.
        assertColour("#FFFFFF", frame.getPixel(qr.rect.centerX(), qr.rect.centerY()))
        // ZXing builds luminance from the ARGB pixels, binarizes them and decodes; decode throws
        // NotFoundException if there is no readable code.
        val code = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.bitmap.width, qr.bitmap.height, pixels(qr.bitmap)))))
        assertEquals("QR-1001", code.text)
    }

    @Test
    fun leftMenuBadgeGridShowsTheEarnedAndUnearnedPictures() {
        startApp("QR-1001")
        val (_, badges) = open("ptthuzibadge", 5)
        val grid = badges.requireView().findViewById<RecyclerView>(R.id.badgeView)
        // Null until the grid has laid out that child and its picture is a loaded bitmap; unlike
        // assertColour, these colours must match exactly.
        fun picture(i: Int) = (grid.getChildAt(i)?.findViewById<ImageView>(R.id.badge_item_image)?.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
        // QR-1001 has earned b-1 (b-1-earned.png, #E53935), not b-2 (b-2-unearned.png, #9E9E9E)
        waitFor("the badge pictures") { picture(0) == Color.parseColor("#E53935") && picture(1) == Color.parseColor("#9E9E9E") }
    }

    private fun Fragment.bridge() =
        shadowOf(requireView().findViewById<WebView>(R.id.ptwebviewWV)).getJavascriptInterface("PTWebViewInterface") as PTWebViewInterface

    @Test
    fun registrationInThePlainWebViewReachesThePTScreen() {
        config(app, """"features": [{"id": "ptthuziwebview", "fragment": "com.telrenia.PTGOFragment", "args": {"params": "1003705"}}]""")
        startApp("QR-1001")
        val (pt, web) = open("ptthuziwebview", 0)
        // assertSame on the class accepts PTWebViewFragment itself and no subclass.
        assertSame(PTWebViewFragment::class.java, web.javaClass)
        // The bridge gets the registration message as JSON text, as the page would send it.
        web.bridge().sendDataToPTWebView("""{"Type":"PTData","Data":{"QrCode":"QR-1001","AttendeeId":"A-1"}}""")
        waitFor("the tags in the store") {
            StoreManager.from(app).store.state?.customValues?.get("pt_tags") == """["VIP","BACKSTAGE","PRESS"]"""
        }
        // no redirect URL: the feature is shown anew
        waitFor("the feature shown anew") { host().let { it != null && it !== pt } }
    }

    @Test
    fun scannerOpenedFirstByItsLinkClosesToThePass() {
        startApp("QR-1001")
        val (_, old) = open("ptthuzieventpass", 4)
        // The scanner link arrives while the event pass is already shown.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("goevent://pt/eventpass/scanner/s-1")))
        val pass = shown(old).second
        // The pass shows either the scanner or the pass in its own child container R.id.container.
        val screen = { pass.childFragmentManager.findFragmentById(R.id.container) }
        waitFor("the scanner") { screen() is PTScannerFragment }
        screen()!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        // Closing the scanner returns to the pass inside the same event pass screen.
        waitFor("the pass") { screen() is PTPassFragment }
    }

    @Test
    fun fanCamLinkHasItsPreload() {
        AppLauncher.installProviders(app)
        // !! throws if the fancam link has no preload; the preload is run to its end.
        runBlocking { PTGOFactory.from(app).getPreloadFromDeeplinkOrNull("goevent://pt/fancam/fc-1")!!.run() }
        assertTrue(StubServer.received.any { it.path == "/api/config/MobileApp/app-1/FanCam/Overlay" })
    }

    private fun RecyclerView.pick(position: Int) {
        // Three overlays must be listed before one can be picked.
        waitFor("the overlays") { adapter?.itemCount == 3 }
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        // A RecyclerView creates its child views only once it is measured and laid out; 480 by 800
        // pixels leaves room for the picked position.
        layout(0, 0, 480, 800)
        getChildAt(position).performClick()
    }

    @Test
    fun cameraSwipesOnFromTheOverlayPickedInItsList() {
        config(app, """"features": [{"id": "ptthuzifancam", "fragment": "com.telrenia.PTGOFragment", "args": {"params": "overlays"}}]""")
        StandInCameraView.install(app)
        startApp("QR-1001")
        open("ptthuzifancam", 0).second.requireView().findViewById<RecyclerView>(R.id.overlayList).pick(0)
        // The list click started the camera activity; it is built from that recorded intent.
        val camera = Robolectric.buildActivity(PTCameraActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val fragment = camera.supportFragmentManager.fragments.filterIsInstance<PTCameraFragment>().single()
        // overlays is private; the camera is usable once it is filled.
        val overlays = PTCameraFragment::class.java.getDeclaredField("overlays").apply { isAccessible = true }
        waitFor("the camera's overlays") { overlays.get(fragment) != null }
        camera.findViewById<View>(R.id.btn_overlay_list).performClick()
        // The overlay button starts the list for a result; its intent opens the second list.
        val pick = shadowOf(camera).nextStartedActivityForResult.intent
        val list = Robolectric.buildActivity(PTOverlayListActivity::class.java, pick).setup().get()
        list.findViewById<RecyclerView>(R.id.overlayList).pick(1)
        // Hands the list's result code and intent back to the camera, as the system would on
        // return.
        shadowOf(camera).receiveResult(pick, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        // overlay1 to 3 are red, green and blue
        val shown = { (camera.findViewById<ImageView>(R.id.overlay_view).drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1)?.let { listOf(Color.red(it), Color.green(it), Color.blue(it)).map { c -> c > 0 } } }
        // Each channel is reduced to whether it is above zero. Picking position 1 chooses the
        // second overlay, green, which gives false, true, false; the next overlay is the blue
        // third.
        waitFor("the picked overlay") { shown() == listOf(false, true, false) }
        fragment.nextOverlay()
        waitFor("the overlay after it") { shown() == listOf(false, false, true) }
    }

    @Test
    fun checkInLinkPreloadsTheModuleOfItsQuery() {
        AppLauncher.installProviders(app)
        val preload = PTGOFactory.from(app).getPreloadFromDeeplinkOrNull("goevent://pt/checkin/cfg-9?platformModuleId=expo-hall")
        // The preload takes its module id from the link's query ("expo-hall"), not from its path
        // segment ("cfg-9").
        assertEquals("expo-hall", PTCheckInPreload::class.java.getDeclaredField("platformModuleId").apply { isAccessible = true }.get(preload))
    }

    @Test
    fun registrationTokenExpiryIsReadAsUtc() {
        val zone = TimeZone.getDefault()
        // Ten hours behind UTC. The expiry string is an ISO instant ending in Z, an hour in the
        // past; for example 11:00Z read as local time would be 21:00Z, nine hours ahead, and still
        // valid.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00"))
        try {
            startApp(null)
            val (_, registration) = open("ptthuzieventpass", 4)
            val expired = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)
            registration.bridge().sendDataToPTWebView("""{"Type":"PTData","Data":{"QrCode":"QR-1001","AttendeeId":"A-1",
                "JwtToken":"jwt-1","JwtTokenExpiresOn":"$expired"}}""")
            val tags = { StubServer.received.filter { "/tokens/QR-1001" in it.path } }
            waitFor("the tags") { tags().isNotEmpty() }
            // Every tags request went out without an Authorization header, so the token was read
            // as expired.
            assertEquals(listOf<String?>(null), tags().map { it.header("Authorization") }.distinct())
        } finally {
            // Restores the zone, which is process-wide, even if the test failed.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun surveyFormKeepsAPickedOptionAndDate() {
        startApp("QR-1001")
        val (_, survey) = open("ptthuzisurvey", 6)
        // all finds the form's item views of the given type; the form loads in the background.
        waitFor("the form") { survey.view?.all<DropDownItemView>()?.isNotEmpty() == true }
        val dropDown = survey.requireView().all<DropDownItemView>().single()
        // Index 1 of the options is "Main", as the assertion below expects.
        dropDown.setSelection(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        survey.requireView().all<DatePickerItemView>().single().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 5, 1) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Picking values must not replace the survey screen, so the same instance is still shown.
        assertSame(survey, child())
        assertEquals("Main", dropDown.selectedItem)
        assertEquals(listOf("2024-06-01"), survey.requireView().all<DatePickerItemView>().map { it.text.toString() })
    }
}
