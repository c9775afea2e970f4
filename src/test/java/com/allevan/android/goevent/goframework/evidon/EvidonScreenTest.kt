/*
 * Opens the consent screen from a plain host activity, turns one vendor's switch on through the
 * list adapter, and submits. It then checks both the saved vendors and the ids posted to the stub
 * server's consent route. One view holder is bound to two positions in turn, to show that a
 * switch's state follows its vendor rather than the recycled row.
 */
package com.allevan.android.goevent.goframework.evidon

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.waitFor
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ConsentRoutes
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class EvidonScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Parses a JSON array of numbers into a set, so the order inside the posted strings does not
     * matter.
     */
    private fun ids(json: String) = JsonParser.parseString(json).asJsonArray.map { it.asInt }.toSet()

    @Test
    fun theConsentScreenSavesTheSwitchedVendorsAndPostsThem() {
        System.setProperty("goevent.server", StubServer.start())
        // Counts the records already received, so the wait below passes only on a new post.
        val before = ConsentRoutes.records.size
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        startEvidonActivity(host)
        // Builds the activity that startEvidonActivity asked the host to start, from the intent
        // the host recorded.
        val screen = Robolectric.buildActivity(GOFragmentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        @Suppress("UNCHECKED_CAST")
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(11, adapter.itemCount) // two headers, six optional and three essential vendors
        // View type 0 is used here for a vendor row.
        val row = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(row, 1) // Firebase, off while nothing is saved
        row.itemView.findViewById<Switch>(R.id.evidon_switch).performClick()
        adapter.bindViewHolder(row, 2) // the row recycled for Segment keeps Firebase on
        assertEquals("Segment", row.itemView.findViewById<android.widget.TextView>(R.id.title).text)

        // Idling the main looper runs the submit's work posted there before the checks.
        screen.findViewById<Button>(R.id.submit_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(screen.isFinishing)
        val consent = ConsentProvider.from(app)
        // Firebase was switched on; the other three are expected to be active without any switch
        // being touched.
        assertEquals(setOf(EvidonVendor.FIREBASE, EvidonVendor.GMAPS, EvidonVendor.CRASHLYTICS, EvidonVendor.SPOTIFY),
            consent.activeVendors)
        assertTrue(consent.isMetricEnabled(EvidonVendor.CRASHLYTICS))
        // The consent post arrives from another thread, so the test polls for the new record.
        waitFor { ConsentRoutes.records.size > before }
        val d = ConsentRoutes.records.last().getAsJsonObject("d")
        // The payload keeps the given and refused vendor ids as JSON-array strings under d.
        assertEquals(setOf(5250, 6423, 3140, 1816), ids(d.get("consentGiven").asString))
        assertEquals(setOf(1440, 139, 5088, 6387, 464), ids(d.get("consentRefused").asString))
    }
}
