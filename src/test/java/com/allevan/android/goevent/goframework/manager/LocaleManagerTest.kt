/*
 * Expects setting the preferred language to the OS locale to store index 0 under the language key,
 * make English the default Locale, and give the three-letter code eng. It also expects a new text
 * manager, a lang_eng messaging topic and a user_language trait on the Segment client. A second
 * test patches the build's language array and expects the code to follow it.
 */
package com.allevan.android.goevent.goframework.manager

import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper
import com.allevan.android.goevent.goframework.resetSingleton
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.startApp
import com.allevan.android.goevent.goframework.util.GOUtils
import com.segment.analytics.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun choosingTheLanguageStoresItFlushesTheManagersAndTellsMessagingAndSegment() {
        resetSingleton(GOLocaleManager::class.java) // kept from an earlier test's app
        startApp(app)
        // Kept so that identity can be compared after the change, when from(app) must hand out a
        // new instance.
        val texts = GOTextManager.from(app)

        GOLocaleManager.from(app).setPreferredLanguageToOSLocale()

        val prefs = SecureSharedPreferences("goevent", app)
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, prefs.getInt(GOUtils.getLanguage(), -1))
        assertEquals(Locale("en"), Locale.getDefault())
        assertEquals("eng", GOLocaleManager.from(app).languageStringCode)
        assertNotSame(texts, GOTextManager.from(app))
        assertEquals("lang_eng", prefs.getString(MessagingRegistrationHelper.PREF_TOPIC, null))
        assertEquals("eng", Analytics.with(app, "YOUR_SEGMENT_WRITE_KEY").traits["user_language"])
    }

    @Test
    fun eachBuildLanguageHasItsOwnCode() {
        // LANGUAGE_CODE is an array, so its first entry can be swapped in place, and the singleton
        // is reset so the manager is built from the new value.
        BuildConfig.LANGUAGE_CODE[0] = "fr" // a French edition
        resetSingleton(GOLocaleManager::class.java)
        try {
            // fr is expected to become the three-letter fra, as en becomes eng.
            assertEquals("fra", GOLocaleManager.from(app).languageStringCode)
        } finally {
            BuildConfig.LANGUAGE_CODE[0] = "en"
            resetSingleton(GOLocaleManager::class.java)
        }
    }
}
