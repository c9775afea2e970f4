/*
 * Checks that clicking a HeaderClickListener starts an activity for its URL and logs a
 * discover_header_click event whose content_type is the given label. The activity is the running
 * main screen from startApp.
 */
package com.allevan.android.goevent.goframework.listener

import android.view.View
import com.allevan.android.goevent.goframework.startApp
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeaderClickListenerTest {
    @Test
    fun aHeaderClickOpensItsLinkAndSendsTheClick() {
        val activity = startApp(RuntimeEnvironment.getApplication())

        // Any view from the started activity serves as the click source.
        HeaderClickListener("https://tickets.example/show", "banner").onClick(View(activity))

        assertEquals("https://tickets.example/show", shadowOf(activity).nextStartedActivity.dataString)
        // Firebase events are recorded as pairs of type and parameters; the last one must come
        // from this click.
        val (type, params) = FirebaseAnalytics.getInstance(activity).events.last()
        assertEquals("discover_header_click", type)
        assertEquals("banner", params.getString("content_type"))
    }
}
