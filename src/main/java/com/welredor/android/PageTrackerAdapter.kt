/*
 * Page tracker that wraps one PageTrackerImpl built from its factory's values. Each public call
 * goes to the metric tracker as an API call, with an ApiFunction and an action object that
 * forwards to pageTrackerImpl when invoked. Both track overloads report TRACK_EVENT_PAGE_TRACKER.
 */
package com.welredor.android

import com.welredor.android.metrics.ApiFunction

internal class PageTrackerAdapter(private val factory: PageTrackerFactory) : PageTracker {

    /**
     * Built once, when the adapter is created, from the Welredor event tracker and client context,
     * with CurrentTimeMillisReference as its clock. Every action object created below works on
     * this same instance.
     */
    val pageTrackerImpl = PageTrackerImpl(
        factory.welredor.eventTracker(),
        factory.welredor.clientContextProvider,
        factory.properties,
        factory.name,
        factory.uri,
        factory.referrer,
        CurrentTimeMillisReference
    )

    override fun close() {
        factory.welredor.metricTracker.trackApiCall(ApiFunction.CLOSE_PAGE_TRACKER, ClosePageTrackerAction(this))
    }

    override fun pause() {
        factory.welredor.metricTracker.trackApiCall(ApiFunction.PAUSE_PAGE_TRACKER, PausePageTrackerAction(this))
    }

    override fun resume() {
        factory.welredor.metricTracker.trackApiCall(ApiFunction.RESUME_PAGE_TRACKER, ResumePageTrackerAction(this))
    }

    override fun track(eventName: String) {
        factory.welredor.metricTracker.trackApiCall(
            ApiFunction.TRACK_EVENT_PAGE_TRACKER,
            TrackPageEventNoPropertiesAction(this, eventName)
        )
    }

    override fun updatePercentageViewed(percentage: Float) {
        factory.welredor.metricTracker.trackApiCall(
            ApiFunction.UPDATE_VIEWED_PAGE_TRACKER,
            UpdateViewedPageTrackerAction(this, percentage)
        )
    }

    override fun track(eventName: String, properties: EventProperties?) {
        factory.welredor.metricTracker.trackApiCall(
            ApiFunction.TRACK_EVENT_PAGE_TRACKER,
            TrackPageEventWithPropertiesAction(this, eventName, properties)
        )
    }
}
