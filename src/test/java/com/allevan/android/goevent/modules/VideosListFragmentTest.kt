/*
 * Opens the videos feature against StubServer and runs, by hand, the sync service that the
 * fragment started. It then expects two rows in sort order, the stateful view in its data state,
 * and a tap that starts an activity with the video's URL.
 */
package com.allevan.android.goevent.modules

import android.widget.ListView
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.widget.StatefulView
import com.allevan.android.goevent.goframework.waitFor
import com.allevan.android.goevent.modules.videos.VideosService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class VideosListFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun syncedVideosListInSortOrderAndATapOpensTheVideo() {
        System.setProperty("goevent.server", StubServer.start())
        val fragment = openFeature(app, "videos")
        // Robolectric records started services without running them; the sequence drains the
        // recorded intents until it reaches VideosService, and first throws if none is left.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == VideosService::class.java.name }
        // Creates the service and gives it a start command with flags 0 and start id 1.
        Robolectric.buildService(VideosService::class.java, started).create().startCommand(0, 1)

        val list = fragment.requireView().findViewById<ListView>(android.R.id.list)
        // Polls until the synced rows reach the adapter.
        waitFor { list.adapter.count == 2 }
        assertEquals(StatefulView.STATE_DATA, fragment.requireView().findViewById<StatefulView>(R.id.stateful_view).state)
        // getView builds the first row straight from the adapter, without scrolling the list.
        val first = list.adapter.getView(0, null, list)
        assertEquals("Aftermovie", first.findViewById<TextView>(R.id.cell_title).text.toString())
        assertEquals("Festival crew", first.findViewById<TextView>(R.id.cell_subtitle).text.toString())

        // Position 1 decides the item, so the expected URL is the second row's.
        list.performItemClick(first, 1, 0)
        assertEquals("https://videos.example/lineup.mp4", shadowOf(fragment.requireActivity()).nextStartedActivity.dataString)
    }
}
