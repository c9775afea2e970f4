package com.welredor.android

import com.welredor.android.metrics.ApiFunction

/**
 * Event tracker that forwards calls to [Welredor], recording each one as an API call metric.
 */
internal class EventTrackerAdapter(internal val welredor: Welredor) : EventTracker {

    /**
     * Every public track call goes through trackApiCall, which records the TRACK_EVENT metric.
     */
    override fun track(eventName: String) {
        welredor.metricTracker.trackApiCall(ApiFunction.TRACK_EVENT, TrackEventNoPropertiesAction(this, eventName))
    }

    /**
     * Null properties are allowed and passed through to the queued action.
     */
    override fun track(eventName: String, properties: EventProperties?) {
        welredor.metricTracker.trackApiCall(
            ApiFunction.TRACK_EVENT,
            TrackEventWithPropertiesSupplier(this, eventName, properties)
        )
    }
}
