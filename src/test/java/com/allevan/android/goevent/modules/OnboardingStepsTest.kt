/*
 * Exercises the onboarding steps. Two tests start the whole app against StubServer with a partner
 * configuration whose only step is the push step, and wait until that step fills the fragment
 * container. They then press one of its buttons and check the analytics event, the consent
 * vendors, the stored finished flag or the activity started next. The third test builds the
 * Facebook step's view data on its own. It checks how the step's feature lines follow the current
 * configuration.
 */
package com.allevan.android.goevent.modules

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.OnboardingPageBinding
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.config
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonFragment
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.startApp
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.waitFor
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FansLivenationOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.FacebookOnboardingStepViewData
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.segment.analytics.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class OnboardingStepsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app started as the Live Nation edition, whose onboarding asks for push notifications. */
    private fun pushStep(): Pair<MainMobileActivity, FansLivenationOnboardingStepFragment> {
        // start() must run first, since it returns the address for goevent.server and the next two
        // properties are built from StubServer.baseUrl.
        System.setProperty("goevent.server", StubServer.start())
        System.setProperty("welredor.api", StubServer.baseUrl + "/api/v2.0/") // the edition's Welredor SDK
        System.setProperty("welredor.cdn", StubServer.baseUrl + "/cdn/")
        val main = startApp(app, """, "partner": "lne", "onboarding_enabled": true,
            "onboarding_steps": ["${FansLivenationOnboardingStepFragment::class.java.name}"]""")
        // The step may not be in the container yet when startApp returns, so waitFor polls until
        // it is; the cast below would fail otherwise.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is FansLivenationOnboardingStepFragment }
        return main to main.supportFragmentManager.findFragmentById(R.id.fragment_container) as FansLivenationOnboardingStepFragment
    }

    /**
     * Takes the properties of the newest queued event with the step's name from the Segment
     * client; last throws if no such event was queued.
     */
    private fun pushEvent() = Analytics.with(app, "YOUR_SEGMENT_WRITE_KEY").queue.last { it.name == "livenation_fans" }.properties

    @Test
    fun pushStepShowsItsTextsAndAYesSendsTheConsentAndFinishes() {
        val view = pushStep().second.requireView()
        assertEquals("Stay in the loop", view.findViewById<TextView>(R.id.onboarding_title).text.toString())
        val body = view.findViewById<LinearLayout>(R.id.onboarding_body_container)
        // Each body line is expected as its own TextView child, in order, and the blank lines come
        // from the newlines inside the strings.
        assertEquals(listOf("Get news of the artists and shows you like.\n", "〉 Line-up announcements", "〉 Ticket sales",
            "\nYou can turn notifications off at any time.", "Your data is handled by our partners.", "Privacy choices"),
            (0 until body.childCount).map { (body.getChildAt(it) as TextView).text.toString() })
        assertEquals("Not now", view.findViewById<TextView>(R.id.onboarding_negative_button).text.toString())

        // A yes should do three things: report accept_push as true, switch on every consent
        // vendor, and mark onboarding as finished.
        view.findViewById<TextView>(R.id.onboarding_positive_button).performClick()

        assertEquals(mapOf("accept_push" to "true"), pushEvent())
        assertEquals(EvidonVendor.values().toSet(), ConsentProvider.from(app).activeVendors)
        assertTrue(SecureSharedPreferences("goevent", app).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false))
    }

    @Test
    fun notNowSendsTheRefusalAndOpensTheConsentScreen() {
        // The activity is kept this time, because the consent screen is started from it.
        val (main, step) = pushStep()
        step.requireView().findViewById<TextView>(R.id.onboarding_negative_button).performClick()

        assertEquals(mapOf("accept_push" to "false"), pushEvent())
        // The shadow hands back the intent that the activity started, without launching anything.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(GOFragmentActivity::class.java.name, opened.component!!.className)
        // The generic fragment host is expected to receive the consent fragment's class name as
        // its extra.
        assertEquals(EvidonFragment::class.java.name, opened.getStringExtra(GOFragmentActivity.EXTRA_FRAGMENT))
    }

    @Test
    fun facebookStepListsTheActiveFacebookFeatures() {
        // featureTexts is read again on the same view data after each config call, so it is
        // expected to follow the current configuration rather than the one in force when the view
        // data was built.
        config(app, "")
        // Favourite sharing is switched on, and the feature lines below depend on it.
        SecureSharedPreferences("goevent", app).putBoolean(GOUtils.getShareFavoritesKey(), true)
        val data = FacebookOnboardingStepViewData(app)
        val page = OnboardingPageBinding.inflate(LayoutInflater.from(app), null, false)
        page.setViewData(data)
        page.executePendingBindings()
        assertEquals("Connect with Facebook", page.onboardingTitle.text.toString())
        assertEquals("Continue with Facebook", page.onboardingPositiveButton.text.toString())
        assertEquals(listOf("Share your favourites with friends"), data.featureTexts.map { it.toString() })

        config(app, """"partner": "lne"""") // favourite sharing only: the partner's second line alone
        assertEquals(listOf("Friends see your favourites"), data.featureTexts.map { it.toString() })
        config(app, """"partner": "lne", "web_deployed": true""")
        assertEquals(listOf("Offers from Live Nation", "Friends see your favourites"), data.featureTexts.map { it.toString() })
    }
}
