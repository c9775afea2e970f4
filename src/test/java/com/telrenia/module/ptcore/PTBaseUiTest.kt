/*
 * Tests the base UI helpers of PTCore. A PTBaseFragment is given its template fetcher through its
 * arguments and builds a view model whose loader parses that template. It looks up listeners on
 * its host activity, runs work and hands the result back on the main thread. The test activities
 * record pings and drawer selections so the tests can check what arrived. A PTToolbarActivity side
 * menu should pass the tapped position to sideNavOptionSelected.
 */
package com.telrenia.module.ptcore

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.telrenia.module.ptcore.api.templates.PTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTDirectTemplateFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.base.PTToolbarActivity
import com.telrenia.module.ptcore.base.TEMPLATE_FETCHER
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

interface Ping { fun ping(): Boolean }

/**
 * Implements Ping and counts every call so the test can tell how many lookups reached it.
 */
class PingHost : FragmentActivity(), Ping {
    var pings = 0
    override fun ping() = true.also { pings++ }
}

/**
 * Its loader parses the template into CheckInRaw, which is declared in the template test of this
 * package.
 */
class CheckInViewModel : PTBaseViewModel<CheckInRaw>() {
    override fun makeTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher) =
        PTTemplateLoader(CheckInRaw::class.java, templateFetcher)
}

class DrawerHost : PTToolbarActivity() {
    var selected = -1
    /**
     * Records the last tapped drawer position; -1 means nothing has been tapped.
     */
    override fun sideNavOptionSelected(position: Int) { selected = position }
}

@RunWith(RobolectricTestRunner::class)
class PTBaseUiTest {
    @Test
    fun fragmentGetsItsTemplateReachesListenersAndRunsOnUi() {
        PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1")
        val host = Robolectric.buildActivity(PingHost::class.java).setup().get()
        // The JSON key "Title" with "DefaultText" becomes CheckInRaw.title.defaultText.
        val fragment = PTBaseFragment().withParams(TEMPLATE_FETCHER to PTDirectTemplateFetcher("""{"Title":{"DefaultText":"Hi"}}"""))
        // Added with a tag and no container, so the fragment is attached to the activity without
        // going into a view parent.
        host.supportFragmentManager.beginTransaction().add(fragment, "pt").commitNow()

        // The view model gets its fetcher from the fragment's TEMPLATE_FETCHER argument.
        val vm = fragment.getConfiguredViewModel<CheckInViewModel>()
        assertEquals("Hi", runBlocking { vm.getStyleTemplate() }!!.title!!.defaultText)

        fragment.withAnyListener<Ping> { ping() }
        // Both lambda styles are accepted: the listener as receiver and the listener as parameter.
        // Each call pings once, so pings reaches 2.
        fragment.withAnyListener<Ping> { it.ping() }
        assertEquals(2, host.pings)
        // This is true because the activity implements Ping.
        assertTrue(fragment.onHandlerMessage<Ping>(withActivity = true, withFragment = false) { ping() })
        var unhandled = false
        // Neither the activity nor the fragment implements Runnable, so the call returns false and
        // onFalse runs.
        with(fragment) { onHandlerMessage<Runnable>(withActivity = true, withFragment = true) { run() }.onFalse { unhandled = true } }
        assertTrue(unhandled)

        var loaded = 0
        // The result of reload reaches onSuccess only after the main looper has run, so loaded
        // stays 0 until idle().
        fragment.onUI(reload = { 5 }, onSuccess = { loaded = it })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(5, loaded)
    }

    @Test
    fun drawerItemTapReachesTheActivity() {
        PTCore.init(RuntimeEnvironment.getApplication(), "brand-1", "app-1", "http://127.0.0.1:9/api/", "ev-1")
        val controller = Robolectric.buildActivity(DrawerHost::class.java)
        // The theme is set before setup() so the activity is created with an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        val host = controller.setup().get()
        val box = FrameLayout(host).apply { id = View.generateViewId() }
        host.setContentView(box)
        // The side menu is added as a ListView, the first child of the box.
        host.addSideNav(box.id, arrayOf("Home", "Map"), 0, 0)
        (box.getChildAt(0) as ListView).performItemClick(null, 1, 1L)
        assertEquals(1, host.selected)
    }
}
