/*
 * Sends measurement to Quantcast only when the consent provider enables its vendor. Each started
 * activity opens a session tagged with the stored user id, each stop closes it, and events carry
 * only their type. User properties and reset do nothing here.
 */
package com.allevan.android.goevent.goframework.metrics.provider

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.quantcast.measurement.service.QuantcastClient

/**
 * Quantcast measures sessions: one opens with each started activity and closes when it stops.
 * Events are logged by their type only, and only with consent for the Quantcast vendor.
 */
class QuantcastMetricsProvider(application: Application) : MetricsProvider(application) {

    private val consentProvider = ConsentProvider.from(application)

    override val provider: Provider
        get() = Provider.QUANTCAST

    override fun activityStarted(activity: Activity?) {
        if (activity != null && consentProvider.isMetricEnabled(EvidonVendor.QUANTCAST)) {
            // This is the signed-in user id from the shared preferences, or an empty string when
            // none is stored.
            val userId = SecureSharedPreferences("goevent", context).getString(GOUtils.getGcUserIdKey(), "")
            QuantcastClient.activityStart(activity, QUANTCAST_API_KEY, userId)
        }
    }

    override fun activityStopped(activity: Activity?) = QuantcastClient.activityStop()

    override fun sendMetrics(metrics: GOMetrics) {
        if (consentProvider.isMetricEnabled(EvidonVendor.QUANTCAST))
            // Only the type name is sent; the metric's params are not passed on.
            QuantcastClient.logEvent(metrics.type)
    }

    /**
     * The activity is ignored, and the call behaves like the plain overload.
     */
    override fun sendMetrics(metrics: GOMetrics, customActivity: Activity) = sendMetrics(metrics)

    /**
     * Quantcast takes no user properties.
     */
    override fun sendUserProperties(properties: Bundle) {}

    override fun reset() {}

    companion object {
        const val QUANTCAST_API_KEY = "YOUR_QUANTCAST_API_KEY"
    }
}
