/*
 * Sends metrics to Segment, and each call first checks consent for the Segment vendor. Identity
 * and traits go through identify, screen metrics go through screen, and other metrics and user
 * events go through track. dispatch flushes the client's queue.
 */
package com.allevan.android.goevent.goframework.metrics.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.segment.analytics.Analytics

/**
 * Segment gets screens, events, user events, identity and user properties (as traits), each only
 * with consent for the Segment vendor. dispatch flushes its queue.
 */
class SegmentMetricsProvider(context: Context) : MetricsProvider(context) {

    private val consentProvider = ConsentProvider.from(context)

    private val analytics = Analytics.with(context, "YOUR_SEGMENT_WRITE_KEY")

    override val provider: Provider
        get() = Provider.SEGMENT

    private fun enabled() = consentProvider.isMetricEnabled(EvidonVendor.SEGMENT)

    override fun identifyUser(identity: String) {
        if (enabled()) analytics.identify(identity, emptyMap())
    }

    override fun sendMetrics(metrics: GOMetrics) {
        if (!enabled()) return
        val screenName = metrics.params[GOMetrics.Key.screenName]
        // A metric with a screenName param is recorded as a screen view under that name. Any other
        // metric is tracked as an event named by its type, with its params.
        if (screenName != null) analytics.screen(screenName) else analytics.track(metrics.type, metrics.params)
    }

    override fun sendMetrics(metrics: GOMetrics, customActivity: Activity) = sendMetrics(metrics)

    override fun sendUserEvent(eventName: String, properties: Bundle) {
        // The bundle becomes a map with the same keys and values.
        if (enabled()) analytics.track(eventName, properties.keySet().associateWith { properties.get(it) })
    }

    override fun sendUserProperties(properties: Bundle) {
        if (!enabled()) return
        val traits = processPropertyBundle(Bundle(properties)) ?: return
        // Traits are sent without a user id. Bundle.getString gives null for any value that is not
        // a string.
        analytics.identify(null, traits.keySet().associateWith { traits.getString(it) })
    }

    override fun dispatch() = analytics.flush()

    override fun reset() = analytics.reset()
}
