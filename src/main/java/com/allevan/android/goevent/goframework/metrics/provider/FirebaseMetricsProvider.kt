/*
 * Sends analytics metrics and user properties to Firebase Analytics, but only when the user has
 * consented to the Firebase vendor. Each metric takes one of two paths. A metric with a
 * screen_name param only updates the current screen. Any other metric is logged as an event named
 * after its type.
 */
package com.allevan.android.goevent.goframework.metrics.provider

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.metrics.GOMetrics

internal class FirebaseMetricsProvider(val activity: FragmentActivity) : MetricsProvider(activity) {

    private val consentProvider: ConsentProvider = ConsentProvider.from(activity.application)

    /**
     * Firebase analytics instance
     */
    private var analytics = FirebaseAnalytics.getInstance(activity)

    override val provider: Provider
        get() = Provider.FIREBASE

    override fun sendMetrics(metrics: GOMetrics) {
        // Uses the activity given to the constructor as the screen owner.
        sendMetrics(metrics, activity)
    }

    override fun sendUserProperties(properties: Bundle) {
        for (key in properties.keySet()) {
            // Each value becomes a string through processUserMetricsValue, so a null or blank value
            // is sent as "null".
            analytics.setUserProperty(key, GOAnalyticsManager.processUserMetricsValue(properties.get(key)))
        }
    }

    override fun sendMetrics(metrics: GOMetrics, customActivity: Activity) {
        // Without consent nothing is sent, neither a screen update nor an event.
        if (!consentProvider.isMetricEnabled(EvidonVendor.FIREBASE))
            return

        val eventParams = Bundle()

        val hasScreenName = metrics.params.containsKey("screen_name")

        if (hasScreenName) {
            // The activity's simple class name is sent as the screen class, and the metric's other
            // params are dropped.
            analytics.setCurrentScreen(customActivity, metrics.params["screen_name"], customActivity::class.java.simpleName)
        }

        if (!hasScreenName) {
            for ((key, value) in metrics.params.entries) {
                if (value.isNotBlank()) {
                    // Blank values are skipped and other values are cut to their first 100
                    // characters, so a 150-character value arrives as 100.
                    eventParams.putString(key, value.take(100))
                }
            }

            analytics.logEvent(metrics.type, eventParams)
        }
    }

    override fun reset() {}
}
