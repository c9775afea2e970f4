/*
 * Tests how PTDeeplinkHandler turns links into module fragments. A factory registered for the
 * "badges" segment receives the event id, the config id from the path and the query parameters.
 * The event id comes from platformEventId in the link, or otherwise from the event id given to
 * PTCore.init. Each test builds a handler, sets it as PTCore's deeplink handler and then resolves
 * links through it.
 */
package com.telrenia.module.ptcore

import android.net.Uri
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkMapping
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

class BadgesFactory : PTConfigFragmentFactory("badges") {
    /**
     * Copies the event id, the config id and the "color" parameter into the fragment arguments so
     * the test can read them back.
     */
    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>) =
        PTBaseFragment().withParams("event" to eventId, "config" to moduleConfigId, "color" to params["color"])
}

@RunWith(RobolectricTestRunner::class)
class PTDeeplinkTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * One mapping under key "5"; the first test expects its link back from mappingsLinksList().
     */
    private val links = mapOf("5" to PTDeeplinkMapping("goevent://pt/badges/7"))

    /**
     * Each call also initialises PTCore again with this handler and the given global event id, so
     * PTCore.core.deeplinkHandler() returns it.
     */
    private fun handler(eventId: String) = PTDeeplinkHandler(listOf(BadgesFactory()), links).also {
        PTCore.init(ctx, "brand-1", "app-1", "http://127.0.0.1:9/api/", eventId, ptDeeplinkHandler = it)
    }

    @Test
    fun deeplinkGivesTheModuleFragment() {
        // The path segment after "badges" (42) becomes the config id, platformEventId gives ev-9
        // and color=red is passed through.
        val fragment = handler("").getFragmentOrNull(Uri.parse("goevent://pt/badges/42?platformEventId=ev-9&color=red"))!!
        assertEquals(listOf("ev-9", "42", "red"), listOf("event", "config", "color").map { fragment.requireArguments().getString(it) })
        assertEquals(listOf("goevent://pt/badges/7"), PTCore.core.deeplinkHandler().mappingsLinksList())
    }

    @Test
    fun deeplinkWithoutEventIdIsRefusedOrTakesTheGlobalOne() {
        val noEvent = Uri.parse("goevent://pt/badges/42")
        // There is no event id in the link and the global one is empty, so the link is refused
        // with null.
        assertNull(handler("").getFragmentOrNull(noEvent))
        // A link with no module segment matches no factory and also gives null.
        assertNull(handler("").getFragmentOrNull(Uri.parse("goevent://pt")))
        // The throwing variant refuses the same link with an IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { handler("").getFragmentOrThrow(noEvent) }
        // With a global event id of ev-1, the link without an event id resolves and the fragment
        // gets ev-1.
        assertEquals("ev-1", handler("ev-1").getFragmentOrNull(noEvent)!!.requireArguments().getString("event"))
    }
}
