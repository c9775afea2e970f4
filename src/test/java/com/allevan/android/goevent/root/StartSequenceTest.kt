/*
 * Robolectric tests of the launcher's start-up sequence, covering onboarding, an interstitial ad,
 * a launch video, forwarded intents, notifications, incoming links and the left menu, each ending
 * on the main screen. Each test first writes a settings override with config, which the
 * application re-reads after flushManagers. It then sets the onboarding-finished flag and starts
 * MainMobileActivity through launch, which idles the main looper so that posted steps run. Timed
 * steps such as the ad's display are driven with idleFor on the main looper's clock, without real
 * waiting. FeatureHelper's process-wide lastFeature is reset before each test, so a feature picked
 * in one test does not decide what another shows.
 */
package com.allevan.android.goevent.root

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.GOSyncingFragment
import com.allevan.android.goevent.goframework.metrics.GOMetrics.Onboarding.OnboardingTitle
import com.allevan.android.goevent.goframework.resetSingleton
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.showclix.ShowclixLoginFragment
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.videoatlaunch.VideoPlayerActivity
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** An onboarding step whose permission is missing. */
class MissingPermissionStep : OnboardingStepFragment() {
    /**
     * hasPermission returning false counts as a missing permission, which makes the launcher start
     * onboarding with this step.
     */
    override var onboardingType = OnboardingTitle.LOCATION
    override fun hasPermission(context: android.content.Context): Boolean? = false
}

/** An onboarding step that needs no permission. */
class NoPermissionStep : OnboardingStepFragment() {
    override var onboardingType = OnboardingTitle.LOCATION
    /**
     * Null means no permission is involved; with only such steps, the launcher skips onboarding
     * and marks it finished.
     */
    override fun hasPermission(context: android.content.Context): Boolean? = null
}

/** A screen that keeps the deeplinks handed to it. */
class LinkScreen : GOFragment() {
    val links = mutableListOf<Uri>()
    /**
     * Records every delivered link in order, so a test can tell one delivery from two; the Boolean
     * of add, which is true, is what the override returns.
     */
    override fun onDeeplinkFound(deeplink: Uri, params: android.os.Bundle?) = links.add(deeplink)
}

/** The start-up sequence of the launcher, GOHomeActivity.State, as the app runs it. */
@RunWith(RobolectricTestRunner::class)
class StartSequenceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Two features whose order is the menu's order: "home" with a plain GOFragment first, "sync"
     * with a GOSyncingFragment second. Tests splice the text into a JSON object.
     */
    private val features = """[{"id":"home","title":"Home","fragment":"${GOFragment::class.java.name}"},
        {"id":"sync","title":"Sync","fragment":"${GOSyncingFragment::class.java.name}"}]"""

    /** Settings of an update over the shipped ones, as the app reads them. */
    private fun config(json: String) {
        // The argument is the inside of a JSON object; the braces are added here. For example,
        // "features": [...] is saved as {"features": [...]} in files/config/test.json. mkdirs on
        // an existing folder does nothing.
        File(app.filesDir, "config").apply { mkdirs() }.resolve("test.json").writeText("{$json}")
        (app as GoeventApplication).flushManagers()
    }

    @Before
    fun forgetLastFeature() = resetSingleton(FeatureHelper::class.java, "lastFeature") // kept from an earlier test

    private fun onboardingFinished(done: Boolean) =
        SecureSharedPreferences("goevent", app).putBoolean(GOUtils.getOnboardingIsFinishedKey(), done)

    private fun launch(intent: Intent = Intent(app, MainMobileActivity::class.java),
                       caller: ComponentName? = null): ActivityController<MainMobileActivity> {
        // buildActivity only creates the controller; the activity's lifecycle has not run yet.
        val controller = Robolectric.buildActivity(MainMobileActivity::class.java, intent)
        // The calling activity must be set before setup, so the activity already sees it while it
        // is created.
        caller?.let { shadowOf(controller.get()).setCallingActivity(it) }
        // setup runs create, start and resume; idle then runs main-looper tasks that are due now,
        // but not those delayed into the future.
        return controller.setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun MainMobileActivity.mainScreenShown() =
        splashscreenView?.visibility == View.GONE && supportFragmentManager.findFragmentById(R.id.fragment_container) != null

    @Test
    fun adShowsThenMainScreenAfterDisplayTime() {
        // The override names no ads, so the ad shown below comes from the shipped settings.
        config(""""features": $features""")
        onboardingFinished(true)
        val activity = launch().get()
        val ad = activity.interstitialAdView!!
        val image = ad.findViewById<ImageView>(R.id.ad_img)
        assertEquals(View.VISIBLE, ad.visibility)
        assertNotNull(image.drawable)
        assertEquals("Advertisement", image.contentDescription)
        assertFalse(activity.mainScreenShown())

        // Moves the looper clock six seconds forward, past the ad's display time, which runs the
        // delayed step that hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, ad.visibility)
        assertTrue(activity.mainScreenShown())
    }

    @Test
    fun adClickOpensItsLinkAndDismissesAfterOneSecond() {
        // The link's host "sync" is the id of the second feature, so clicking the ad opens that
        // feature's fragment class.
        config(""""features": $features, "interstitial_ads": [{"id": 7, "image": "ad_interstitial.png", "link": "internal://sync"}]""")
        onboardingFinished(true)
        val activity = launch().get()
        activity.findViewById<ImageView>(R.id.ad_img).performClick()
        // Activities started from any context are recorded on the application's shadow.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(GOFragmentActivity::class.java.name, opened.component!!.className)
        assertEquals(GOSyncingFragment::class.java.name, opened.getStringExtra(GOFragmentActivity.EXTRA_FRAGMENT))

        // 1.5 seconds covers the one-second dismissal after a click, but is shorter than the six
        // seconds the unclicked ad needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(activity.mainScreenShown())
    }

    @Test
    fun noAdBeforeOnboardingIsFinishedOrWithoutAd() {
        config(""""features": $features""")
        onboardingFinished(false)
        // An unfinished onboarding alone suppresses the ad, even though the shipped settings have
        // one.
        launch().get().let { assertNull(it.interstitialAdView); assertTrue(it.mainScreenShown()) }

        config(""""features": $features, "interstitial_ads": []""")
        onboardingFinished(true)
        // A second launch in the same test, where an empty ad list suppresses the ad despite
        // finished onboarding.
        launch().get().let { assertNull(it.interstitialAdView); assertTrue(it.mainScreenShown()) }
    }

    @Test
    fun missingPermissionStartsOnboardingUntilItsStepsAreDone() {
        config(""""features": $features, "onboarding_enabled": true,
            "onboarding_steps": ["${MissingPermissionStep::class.java.name}"]""")
        val activity = launch().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MissingPermissionStep)

        // With a single step, moving on ends onboarding; the idle runs the switch to the main
        // screen.
        activity.proceedToNextStep()
        shadowOf(Looper.getMainLooper()).idle()
        // Finishing the steps stores the flag as true.
        assertTrue(SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is GOFragment)
        assertTrue(activity.mainScreenShown())
    }

    @Test
    fun onboardingWithoutMissingPermissionIsMarkedFinished() {
        config(""""features": $features, "onboarding_enabled": true, "interstitial_ads": [],
            "onboarding_steps": ["${NoPermissionStep::class.java.name}"]""")
        // The step's permission is never missing, so the main screen is shown at once.
        assertTrue(launch().get().mainScreenShown())
        assertTrue(SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false))
    }

    @Test
    fun stateSurvivesRecreation() {
        config(""""features": $features""")
        onboardingFinished(true)
        val controller = launch()
        // Runs the ad to its end first, so the recreation starts from the state after the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // recreate destroys the activity and builds a new one from its saved state; get then
        // returns the new instance.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertNull(activity.interstitialAdView)
        // After recreation neither the ad nor the splash screen is built again, while a screen is
        // still restored in the container.
        assertNull(activity.splashscreenView)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) != null)
    }

    @Test
    fun forwardedIntentIsStartedOnceAndNotificationIsProcessed() {
        config(""""features": $features""")
        onboardingFinished(true)
        val caller = ComponentName("fm.golive.woohah94decae8", MainMobileActivity::class.java.name)
        val forwarded = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/page"))
        // The forwarded intent travels as the EXTRA_INTENT extra, with a calling component set on
        // the launch.
        val controller = launch(Intent(app, MainMobileActivity::class.java).putExtra(GOHomeActivity.EXTRA_INTENT, forwarded), caller)
        assertEquals(forwarded.data, shadowOf(app).nextStartedActivity.data)
        // Forwarding an intent suppresses the ad.
        assertNull(controller.get().interstitialAdView)
        // The extra is removed once it has been started, so the forwarded intent is started only
        // once, even on recreation.
        assertFalse(controller.get().intent.hasExtra(GOHomeActivity.EXTRA_INTENT))

        // The notification is stored as JSON under its id "n1"; a launch that carries that id in
        // the extra below opens its link.
        SecureSharedPreferences(GOUtils.NOTIFICATION_PREFS, app).putString("n1", """{"title":"t","link":"https://example.org/n1"}""")
        val extra = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID"
        launch(Intent(app, MainMobileActivity::class.java).putExtra(extra, "n1"), caller)
        assertEquals("https://example.org/n1", shadowOf(app).nextStartedActivity.dataString)
        // Opening the notification rewrites its stored JSON with "read":true.
        assertTrue(SecureSharedPreferences(GOUtils.NOTIFICATION_PREFS, app).getString("n1", "")!!.contains("\"read\":true"))
    }

    @Test
    fun featuresOpenFromTheLeftMenu() {
        config(""""features": $features, "interstitial_ads": []""")
        val activity = launch().get()
        val menu = activity.findViewById<LinearLayout>(R.id.left_menu)
        // One entry per configured feature; the first is selected at start.
        assertEquals(2, menu.childCount)
        assertTrue(menu.getChildAt(0).isSelected)

        menu.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is GOSyncingFragment)
        assertTrue(menu.getChildAt(1).isSelected)
        // The clicked feature's id is remembered process-wide, which is why it is reset before
        // each test.
        assertEquals("sync", FeatureHelper.getLastFeature())
    }

    @Test
    fun rotationWhileTheAdShowsLeavesTheMainScreen() {
        // ad_display_time shortens the ad to two seconds, so the six-second idle below reaches
        // well past it.
        config(""""features": $features, "ad_display_time": 2""")
        onboardingFinished(true)
        val controller = launch()
        assertNotNull(controller.get().interstitialAdView)
        // The recreation happens while the ad still shows; the rebuilt activity must still end on
        // the main screen.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(controller.get().mainScreenShown())
    }

    @Test
    fun anAdWithoutItsImageIsSkipped() {
        // The named image file does not exist, so the ad is skipped and the main screen follows at
        // once.
        config(""""features": $features, "interstitial_ads": [{"id": 8, "image": "missing.png", "link": ""}]""")
        onboardingFinished(true)
        val activity = launch().get()
        assertNull(activity.interstitialAdView)
        assertTrue(activity.mainScreenShown())
    }

    @Test
    fun theLaunchVideoPlaysOnceWhenSet() {
        config(""""features": $features, "interstitial_ads": [], "teaser_url": "https://videos.example/teaser.mp4"""")
        val activity = launch().get()
        // The video activity is started with the teaser URL as its data, and the main screen waits
        // for its result.
        val video = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals("https://videos.example/teaser.mp4", video.dataString)
        assertFalse(activity.mainScreenShown())
        // Returns RESULT_OK from the video to the launcher, which then shows the main screen.
        shadowOf(activity).receiveResult(video, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mainScreenShown())

        // A second launch plays no video, so the video plays once and not on every launch.
        assertTrue(launch().get().mainScreenShown())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aLinkThatStartsTheAppReachesTheScreenShownOnce() {
        config(""""features": [{"id": "links", "fragment": "${LinkScreen::class.java.name}"}], "interstitial_ads": []""")
        val link = Uri.parse("goevent://pt/eventpass/badge/pass-1")
        // The link is the data of an ACTION_VIEW intent aimed at the launcher.
        val controller = launch(Intent(Intent.ACTION_VIEW, link, app, MainMobileActivity::class.java))
        // A lambda, because recreate replaces the fragment and each call must find the current
        // one.
        val shown = { controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as LinkScreen }
        assertEquals(listOf(link), shown().links)
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The restored screen is a new LinkScreen that receives nothing, so recreation does not
        // deliver the link a second time.
        assertEquals(emptyList<Uri>(), shown().links)
    }

    @Test
    fun aScreenViewReachesFirebase() {
        config(""""features": [{"id": "login", "fragment": "${ShowclixLoginFragment::class.java.name}"}], "interstitial_ads": []""")
        launch()
        // Launching with this single feature reports the screen name asserted here.
        assertEquals("login/showclix", FirebaseAnalytics.getInstance(app).currentScreen)
    }

    @Test
    fun anUpdateDroppingTheShownFeatureFallsBackToTheFirst() {
        config(""""features": $features, "interstitial_ads": []""")
        val controller = launch()
        // Selects "sync", the second feature, before an update drops it.
        controller.get().findViewById<LinearLayout>(R.id.left_menu).getChildAt(1).performClick()
        config(""""features": [{"id": "home", "fragment": "${GOFragment::class.java.name}"}], "interstitial_ads": []""")
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Compares the exact class rather than using is, so no subclass of GOFragment left on
        // screen passes.
        assertEquals(GOFragment::class.java, controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
    }
}
