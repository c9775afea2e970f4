/*
 * Feeds link URLs to GOHtmlContentWebClient and checks that each one is handled and which intent
 * it starts. Internal links open GOFragmentActivity, while tel and web links carry their URL as
 * data. The first mail address gets a subject ending in " (Android)" and a body with a device id,
 * the other address gets no subject, and an unknown link starts nothing.
 */
package com.allevan.android.goevent.goframework

import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GOHtmlContentWebClientTest {

    @Test
    fun routesInternalPhoneWebAndMailLinks() {
        resetSingleton(com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider::class.java)
        // A FragmentActivity from setup gives the WebView a live context, and its shadow records
        // every activity started.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = WebView(activity)
        val client = GOHtmlContentWebClient()
        fun open(url: String): Intent? {
            // Every URL, the unknown one included, must be claimed as handled. The started intent,
            // or null, then comes from the activity's shadow, which also removes it from the
            // queue.
            assertTrue(client.shouldOverrideUrlLoading(view, url))
            return shadowOf(activity).nextStartedActivity
        }

        assertEquals(GOFragmentActivity::class.java.name, open("internal://showclix_tickets")!!.component!!.className)
        open("tel:+3312345678")!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("tel:+3312345678", it.dataString) }
        assertEquals("https://company.example/news", open("https://company.example/news")!!.dataString)
        open("mailto:support@company.example")!!.let {
            assertTrue(it.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" (Android)"))
            assertTrue(it.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("DeviceId: "))
        }
        assertNull(open("mailto:someone@else.example")!!.getStringExtra(Intent.EXTRA_SUBJECT))
        // An unrecognised link is claimed but starts no activity.
        assertNull(open("unknown-link"))
    }
}
