/*
 * Turns on Crashlytics crash reporting only when the consent provider reports the Crashlytics
 * vendor as enabled, then forwards caught exceptions to it. Callers get one shared instance
 * through the companion holder and call setup before logException. Without consent, or before
 * setup, logged exceptions are dropped. When consent is given, setup attaches the stored user id
 * plus app, content and language details as keys, so each report carries them.
 */
package com.allevan.android.goevent.goframework.evidon

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder

import io.fabric.sdk.android.Fabric

class GOCrashTracker(private val context: Context) {

    /**
     * Check in [ConsentProvider] the consent for [EvidonVendor.CRASHLYTICS] and if it's consented,
     * then initiate [Fabric]. Check it by calling [setup]
     */
    private val consentProvider = ConsentProvider.from(context)

    /**
     * Set once [setup] has initialised Crashlytics; only then does [logException]
     * call [Crashlytics.logException], else the exception is ignored.
     */
    private var crashlyticsEnabled = false

    fun logException(throwable: Throwable) {
        if (crashlyticsEnabled) {
            Crashlytics.logException(throwable)
        }
    }

    /**
     * Each call checks consent again, so consent granted after an earlier refused call takes
     * effect on the next call.
     */
    fun setup() {
        if (consentProvider.isMetricEnabled(EvidonVendor.CRASHLYTICS)) {
            Fabric.with(context, Crashlytics())

            val secureSharedPreferences = SecureSharedPreferences("goevent", context)
            // When no user id is stored, the empty default passed here becomes the identifier.
            val userId = secureSharedPreferences.getString(GOUtils.getGcUserIdKey(), "")

            Crashlytics.setUserIdentifier(userId)
            Crashlytics.setString("Project Name", GOAppInfo.getProjectName(context))
            Crashlytics.setString("Application Version", GOAppInfo.getProjectVersionName(context))
            Crashlytics.setString("Goevent Version", GOAppInfo.getProductVersionName())
            Crashlytics.setString("Schedule Version", GOAppInfo.getScheduleVersion(context))
            Crashlytics.setString("Image Version", GOAppInfo.getImagesVersion(context))
            Crashlytics.setString("Map Version", GOAppInfo.getMapVersion(context))

            val localeManager = GOLocaleManager.from(context)
            Crashlytics.setString("Language", localeManager.languageStringCode)

            // This is set last, after every key is attached, so logException forwards nothing
            // until setup has run to the end.
            crashlyticsEnabled = true
        }

    }

    /**
     * Instances are built through the Context constructor by SingletonHolder.
     */
    companion object : SingletonHolder<GOCrashTracker, Context>(::GOCrashTracker)
}
