/*
 * Robolectric tests of two in-app web screens: a feature page that loads a configured URL, and the
 * privacy page opened from the launcher's left menu. Each test reads the WebView through its
 * shadow, either as the last URL or HTML loaded, or as the WebViewClient whose
 * shouldOverrideUrlLoading decides which links stay in the view and which leave it. Links that
 * leave are sent as intents, which are then read back from the activity's shadow. The two privacy
 * tests share openPrivacyFromTheMenu, so they follow the user's own route rather than a fragment
 * built by hand.
 */
package com.allevan.android.goevent.modules

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyWebFragment
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun youtubePageLoadsTheConfiguredUrlAndKeepsYoutubeLinks() {
        val fragment = openFeature(app, "youtube")
        val webView = fragment.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals("https://m.youtube.com/festival", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // A link on the same site returns false, so the WebView follows it itself and no activity
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=after"))
        // True means the client took the link and sent it to another app; the intent it started is
        // read on the next line.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://company.example/tickets"))
        // Takes the next intent started from the activity; it is null if the client started none,
        // and the following lines would then fail with a NullPointerException.
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://company.example/tickets", opened.dataString)
    }

    /** The launcher's left-menu entry "Privacy", as a user taps it. */
    private fun openPrivacyFromTheMenu(): PrivacyWebFragment {
        val activity = Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
        // first throws NoSuchElementException if no entry reads "Privacy", and the cast requires
        // every child looked at to be a TextView.
        activity.findViewById<LinearLayout>(R.id.left_menu).children.first { (it as TextView).text == "Privacy" }.performClick()
        // The click only schedules the fragment transaction; running it here lets findFragmentById
        // see the new screen.
        activity.supportFragmentManager.executePendingTransactions()
        // The cast throws ClassCastException if the menu entry opened any other screen.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PrivacyWebFragment
    }

    @Test
    fun privacyPageFromTheLeftMenuShowsText105InWhiteOverADarkBackground() {
        val fragment = openPrivacyFromTheMenu()
        val expected = PrivacyWebFragment.newInstance().requireArguments()
        // Each argument a fresh newInstance sets must match in the shown fragment; arguments that
        // exist only on the shown fragment are not checked.
        expected.keySet().forEach { assertEquals(expected.get(it), fragment.requireArguments().get(it)) }
        // The privacy page is loaded as HTML data with a base URL, not from a URL, so its markup
        // is read from lastLoadDataWithBaseURL.
        val data = shadowOf(fragment.requireView().findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(data.contains("We keep your favourites and settings on this device only."))
        assertTrue(data.contains("background-color:transparent;color:white"))
        // what shows through the transparent page keeps its white text readable
        val behind = (fragment.requireView().background as ColorDrawable).color
        // 4.5 is the WCAG minimum contrast ratio for normal text. The cast requires the fragment's
        // root background to be a plain ColorDrawable.
        assertTrue(ColorUtils.calculateContrast(Color.WHITE, behind) >= 4.5)
    }

    @Test
    fun privacyPagesMailLinkOpensTheMailWithTheAppsSubject() {
        val fragment = openPrivacyFromTheMenu()
        val webView = fragment.requireView().findViewById<WebView>(R.id.web_view)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("href=\"mailto:privacy@company.example\""))
        // The mail link must be taken by the client (true) and started as an intent, not opened
        // inside the WebView.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mailto:privacy@company.example"))
        val mail = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("mailto:privacy@company.example", mail.dataString)
        // The subject is the project name followed by " (Android)".
        assertEquals("${GOAppInfo.getProjectName(app)} (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
