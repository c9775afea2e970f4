package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.os.Build
import android.os.Bundle

import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper
import com.allevan.android.goevent.goframework.metrics.provider.MetricsProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.root.GoeventApplication

import java.util.Arrays
import java.util.Locale

/**
 * Class in charge to handle the language location and set the according locale
 */
class GOLocaleManager
/**
 * Constructor
 */
private constructor(context: Context) : GOManager {

    /**
     * Returns the preferred language in the app shared preferences. If the app database has been created. It will return the appropriate number for it.
     *
     * @return Offset of the preferred language.
     */
    var language: Int
        private set
    var locale: Locale? = null
        private set
    // list off available languages in goevent properties
    private val languages: List<String>
    private val languageCodes: Array<String>

    internal var mContext: Context

    /**
     * Get the available languages into the app.
     *
     * @return the number of available languages
     */
    val langSize: Int
        get() = languages.size

    /**
     * Get the language code string. ex: eng
     * @return the current language code
     */
    val languageStringCode: String
        get() = languageCodes[language]

    init {

        languages = Arrays.asList(*BuildConfig.LANGUAGE_CODE)

        this.mContext = context.applicationContext

        // retrieve the preferred language
        val pref = SecureSharedPreferences("goevent", mContext)
        language = pref.getInt(GOUtils.getLanguage(), -1)

        // A stored index outside the list counts as unset. The fallback is the position of the
        // device display language in languages, or 0 if it is absent, and that value is saved.
        if (language < 0 || language >= languages.size) {
            // The user doesn't yet have a preferred language.
            var languageOffset = languages.indexOf(defaultLocale.language)
            if (languageOffset < 0) {
                languageOffset = 0
            }
            language = languageOffset

            val editor = SecureSharedPreferences("goevent", mContext).edit()
            editor.putInt(GOUtils.getLanguage(), languageOffset)
            editor.apply()
        }

        // The three-letter code of each available language, e.g. "eng" for "en"
        languageCodes = languages.map { Locale(it).isO3Language }.toTypedArray()

        // This check runs after any fallback index has already been saved.
        if (languages.size != languageCodes.size) {
            throw IllegalArgumentException("LANGUAGES NUMBER : YOUR GOEVENT.PROPERTIES AND CONFIG_ANDROID.JAVA DOES NOT MATCH")
        }

        locale = Locale(languages[language])
    }

    /**
     * Set up the preferred language.
     *
     * @param languageCode New Preferred language specified as the offset, indicating its order in the list of available languages.
     */
    fun setPreferredLanguage(languageCode: Int) {
        // languageCode must be a valid index into languages. It is stored before the lookup below.
        language = languageCode
        val sharedPreferencesEditor = SecureSharedPreferences("goevent", mContext).edit()
        sharedPreferencesEditor.putInt(GOUtils.getLanguage(), languageCode)
        sharedPreferencesEditor.apply()

        // The new locale is set and made the JVM default before the database reset and the manager
        // flush that follow.
        locale = Locale(languages[language])
        Locale.setDefault(locale)

        // reset database
        val sqlManager = GOSQLiteProvider.getInstance(mContext)
        sqlManager.resetDatabase()

        // flush all managers
        (mContext as GoeventApplication).flushManagers()

        // re-initialize firebase to part of the new topic
        MessagingRegistrationHelper.initMessaging(mContext)

        // change locale of analytics
        val bundle = Bundle()
        bundle.putString("user_language", languageStringCode)
        // Only the Segment provider receives the language. If no Segment provider exists, nothing
        // is sent.
        GOAnalyticsManager.from(mContext).setUserPropertyToSpecificProvider(bundle, MetricsProvider.Provider.SEGMENT)
    }

    /**
     * Set the Language relative to the Phone default language.
     */
    fun setPreferredLanguageToOSLocale() {
        val defaultLocalLanguageOffset = languages.indexOf(defaultLocale.language)
        // Leaves the preference untouched when the device language is not among the available
        // languages.
        if (defaultLocalLanguageOffset >= 0) {
            setPreferredLanguage(defaultLocalLanguageOffset)
        }
    }

    override fun flush(context: Context) {
        // Do nothing - this is a singleton!
    }

    companion object {
        /**
         * Instance of the Locale Manager
         */
        private var instance: GOLocaleManager? = null

        /**
         * Get Locale Manager instance
         *
         * @param context Context of the application
         * @return Instance of GOLocaleManager
         */
        fun from(context: Context): GOLocaleManager {
            // Created once from the first context given. Only that context's application context
            // is kept.
            if (instance == null) {
                instance = GOLocaleManager(context)
            }
            return instance as GOLocaleManager
        }

        /**
         * Get the Locale used by default on the Device
         *
         * @return Default Device Locale
         */
        val defaultLocale: Locale
            get() =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the display-category locale is used, since it can differ from
                    // the formatting locale.
                    Locale.getDefault(Locale.Category.DISPLAY)
                } else {
                    Locale.getDefault()
                }
    }
}
