/*
 * Drives the artist and event detail layouts through data binding with no activity at all. Each
 * test inflates a binding and sets its model, flags and click listener. It then runs
 * executePendingBindings so that the views are filled before the assertions read them. The
 * listeners append to a shared log, which is compared with the expected clicks in order.
 */
package com.allevan.android.goevent.modules

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.ArtistDetailsViewBinding
import com.allevan.android.goevent.databinding.EventDetailsViewBinding
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.model.Artist
import com.allevan.android.goevent.goframework.model.Event
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DetailsBindingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(app)
    /**
     * JUnit makes a new instance of the class for each test, so this log starts empty every time.
     */
    private val clicks = mutableListOf<String>()

    @Test
    fun artistPageShowsItsFieldsAndListsAndReportsClicks() {
        // Inflated with no parent and never attached: the binding alone is enough to read and
        // click its views.
        val binding = ArtistDetailsViewBinding.inflate(inflater, null, false)
        // One tag and one link, so each of the two recyclers should report one item.
        binding.model = Artist(1, "The Lanterns", subtitle = "Indie folk", country = "IE", isFavorite = true,
            tags = listOf(GOTagManager.Tag(3, "Folk")), links = listOf(Link("Website", "https://lanterns.example")))
        binding.setHasFavoriteButton(true)
        binding.listener = object : ArtistClickListener {
            override fun onArtistFavoriteToggle(context: Context, artist: Artist?) { clicks += "fav ${artist?.title}" }
            override fun onArtistShare(context: Context, artist: Artist?) { clicks += "share ${artist?.title}" }
        }
        // Pending bindings are applied here; without this call the assertions could read views
        // that the binding has not filled yet.
        binding.executePendingBindings()

        assertEquals("The Lanterns", binding.title.text.toString())
        assertEquals("Indie folk", binding.root.findViewById<TextView>(R.id.details_subtitle).text.toString())
        assertTrue(binding.favoriteStar.isSelected)
        assertEquals(1, binding.tagsRecycler.adapter!!.itemCount)
        assertEquals(1, binding.linksRecycler.adapter!!.itemCount)
        // The star and the share view must reach the listener in this order, each with the bound
        // artist.
        binding.favoriteStar.performClick()
        binding.root.findViewById<View>(R.id.details_share).performClick()
        assertEquals(listOf("fav The Lanterns", "share The Lanterns"), clicks)
    }

    @Test
    fun eventPageHidesMissingFieldsAndTheHiddenShareButton() {
        val binding = EventDetailsViewBinding.inflate(inflater, null, false)
        // Only the id and the title are given, so the fields left at their defaults should hide
        // their views.
        binding.model = Event(1, "Opening Night")
        // The share button is hidden by this flag even though a listener with a share callback is
        // set.
        binding.setIsSharingHidden(true)
        binding.listener = object : EventClickListener {
            override fun onEventFavoriteToggle(context: Context, event: Event?) { clicks += "fav ${event?.title}" }
            override fun onEventShare(context: Context, event: Event?) {}
        }
        binding.executePendingBindings()

        assertEquals("Opening Night", binding.title.text.toString())
        // GONE rather than INVISIBLE, so the missing subtitle takes no space.
        assertEquals(View.GONE, binding.root.findViewById<View>(R.id.details_subtitle).visibility)
        assertEquals(View.GONE, binding.root.findViewById<View>(R.id.details_share).visibility)
        // No links were given: the adapter exists but holds zero items.
        assertEquals(0, binding.linksRecycler.adapter!!.itemCount)
        binding.favoriteStar.performClick()
        assertEquals(listOf("fav Opening Night"), clicks)
    }
}
