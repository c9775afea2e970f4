package com.allevan.android.goevent.modules

import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.R
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyWebFragment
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
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=after"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://company.example/tickets"))
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://company.example/tickets", opened.dataString)
    }

    @Test
    fun privacyPageShowsText105InWhiteOnTransparent() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PrivacyWebFragment.newInstance()).commitNow()
        val webView = activity.findViewById<WebView>(R.id.web_view)

        val data = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(data.contains("We keep your favourites and settings on this device only."))
        assertTrue(data.contains("background-color:transparent;color:white"))
    }
}
