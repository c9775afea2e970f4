/*
 * Tests the search screen by starting SearchActivity with an ACTION_SEARCH intent whose app data
 * bundle selects the search type, then reading the Title column of the cursor rows in its list.
 * For the app-wide search, the main activity's onSearchRequested reaches a shadow of
 * SearchManager, which saves the bundle in the companion's appData. The test then feeds that
 * bundle into a search, as the system dialog would. Other tests build the bundle themselves, check
 * metrics and started activities, and follow a tapped result to its details page.
 */
package com.allevan.android.goevent.modules

import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.database.Cursor
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import com.allevan.android.goevent.databinding.ArtistDetailsViewBinding
import com.allevan.android.goevent.goframework.DetailsFragment
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.startApp
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.waitFor
import com.allevan.android.goevent.modules.search.SearchActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The system's search dialog: keeps the app data that the activity hands it. */
@Implements(SearchManager::class)
class SearchDialogShadow {
    /**
     * Replaces SearchManager.startSearch under Robolectric: no dialog is shown, and only the app
     * data is kept for later steps to read.
     */
    @Implementation
    fun startSearch(query: String?, select: Boolean, activity: ComponentName?, appData: Bundle?, global: Boolean) {
        SearchActivityTest.appData = appData
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SearchDialogShadow::class])
class SearchActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so the search runs with the
     * query and app data from the intent.
     */
    private fun search(data: Bundle, query: String): SearchActivity {
        val intent = Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity::class.java)
            .putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, data)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Builds the app data from the search type plus any extra pairs; bundleOf throws on a value
     * type that a Bundle cannot hold.
     */
    private fun search(type: Int, query: String, vararg extra: Pair<String, Any?>) =
        search(bundleOf(SearchActivity.EXTRA_SEARCH_TYPE to type, *extra), query)

    /**
     * The list gets its adapter only once results arrive, so it is polled first; each item is
     * expected to be a Cursor on its row, read by the Title column.
     */
    private fun titles(activity: SearchActivity): List<String> {
        val list = activity.findViewById<ListView>(android.R.id.list)
        waitFor { list.adapter != null }
        return (0 until list.adapter.count).map {
            (list.adapter.getItem(it) as Cursor).getString((list.adapter.getItem(it) as Cursor).getColumnIndex("Title"))
        }
    }

    @Test
    fun eachSearchTypeQueriesItsTablesAndSendsItsMetric() {
        // The app is started first so that the searches run against its data.
        startApp(app)
        assertEquals(listOf("Opening Night"), titles(search(SearchActivity.SearchType.EVENT, "open")))
        // The newest event_search among the events recorded by the analytics client; its
        // search_term holds the raw query.
        val event = FirebaseAnalytics.getInstance(app).events.last { it.first == "event_search" }
        assertEquals("open", event.second.getString("search_term"))
        assertEquals(listOf("Mira Vale"), titles(search(SearchActivity.SearchType.ARTIST, "mira")))
        assertEquals(listOf("Main Stage"), titles(search(SearchActivity.SearchType.VENUES, "main")))
    }

    @Test
    fun emptyResultsShowTheEmptyText() {
        // zzz matches no row, so the adapter is empty and the list shows its empty view.
        val activity = search(SearchActivity.SearchType.EVENT, "zzz")
        assertEquals(emptyList<String>(), titles(activity))
        val list = activity.findViewById<ListView>(android.R.id.list)
        assertEquals("No results", (list.emptyView as android.widget.TextView).text.toString())
    }

    @Test
    fun appSearchFindsShowsAndATapOpensTheClickedRow() {
        // onSearchRequested reaches the shadow, which saves the app data chosen by the main
        // screen; the search below reuses that bundle.
        startApp(app).onSearchRequested()
        val activity = search(appData!!, "the")
        // The app-wide search is expected to match events and artists together, in this order.
        assertEquals(listOf("Opening Night", "The Lanterns"), titles(activity))
        assertEquals("/search//shows", FirebaseAnalytics.getInstance(app).currentScreen)
        val list = activity.findViewById<ListView>(android.R.id.list)
        // Position 1 is the second row, The Lanterns; a null view still fires the item click
        // listener.
        list.performItemClick(null, 1, 0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(GOFragmentActivity::class.java.name, opened.component!!.className)
        assertEquals(DetailsFragment::class.java.name, opened.getStringExtra(GOFragmentActivity.EXTRA_FRAGMENT))
        val args = opened.getBundleExtra(GOFragmentActivity.EXTRA_ARGS)!!
        // For that row the details arguments are expected to carry type 2 and id 1.
        assertEquals(listOf(2, 1), listOf(args.getInt(DetailsFragment.ARG_TYPE), args.getInt(DetailsFragment.ARG_ID)))
        val suggestions = Uri.parse("content://${GOSearchRecentSuggestionsProvider.AUTHORITY}/suggestions")
        // Opening a result also stores the query as a recent suggestion, which may be written
        // later, so the provider is polled until it holds exactly one row.
        waitFor { app.contentResolver.query(suggestions, null, null, null, null)!!.use { it.count } == 1 }
    }

    @Test
    fun aTappedResultsDetailsPageShowsItsWordsAndTheFormattedDescriptionWithItsLink() {
        startApp(app).onSearchRequested()
        // Puts an HTML description with a link into the artist row through the provider's database
        // before the search runs.
        GOSQLiteProvider.getInstance(app).database.execSQL("UPDATE artists SET description = ? WHERE _id = 1",
            arrayOf("<p><a href=\"https://lanterns.example/\">Four friends from the coast.</a></p>"))
        val activity = search(appData!!, "lanterns")
        titles(activity)
        activity.findViewById<ListView>(android.R.id.list).performItemClick(null, 0, 0)
        // This time the started intent is built into a real activity, so the details fragment
        // runs.
        val details = Robolectric.buildActivity(GOFragmentActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        details.supportFragmentManager.executePendingTransactions()
        // The fragment's root view carries an artist details binding, which getBinding returns.
        val page = DataBindingUtil.getBinding<ArtistDetailsViewBinding>(details.supportFragmentManager.fragments.first().requireView())!!
        // Collects the text of every TextView next to the description, to find the Share and Links
        // labels.
        val words = (page.descriptionTextView.parent as ViewGroup).children.filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(words.toList().containsAll(listOf("Share", "Links")))
        // trim, because converting HTML can leave trailing newlines after a paragraph.
        assertEquals("Four friends from the coast.", page.descriptionTextView.text.toString().trim())
        // A down and an up at 5,5 inside the text form a tap on the link, which should start an
        // activity whose data is the link's URL.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            page.descriptionTextView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 5f, 5f, 0))
        }
        assertEquals("https://lanterns.example/", shadowOf(details).nextStartedActivity.dataString)
    }

    @Test
    fun mapSearchListsMatchingVenuesAndStoresTheTappedOne() {
        // Only the two stage venues match; v1 comes second in the input but is expected first in
        // the list, so the results are reordered.
        val venues = arrayListOf(SearchableVenue("v2", 0, 2, "Stage B", 0.0, 0.0), SearchableVenue("v1", 0, 1, "Stage A", 0.0, 0.0),
            SearchableVenue("bar", 1, 0, "Bar", 0.0, 0.0))
        val activity = search(SearchActivity.SearchType.MAPS, "stage", SearchActivity.EXTRA_SEARCH_MAP_ID to 1,
            SearchActivity.EXTRA_SEARCH_MAP_VENUES to venues)
        val list = activity.findViewById<ListView>(android.R.id.list)
        assertEquals(2, list.adapter.count)
        list.performItemClick(null, 0, 0)
        // The tapped venue's id is stored under the map search key, and the screen then finishes.
        assertEquals("v1", SecureSharedPreferences("goevent", app).getString(GOUtils.getMapSearchResultIdKey(), null))
        assertTrue(activity.isFinishing)
    }

    /**
     * appData lives in the companion, so the shadow and the tests share it, and it keeps the last
     * bundle across tests.
     */
    companion object {
        var appData: Bundle? = null
    }
}
