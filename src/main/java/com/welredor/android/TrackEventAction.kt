package com.welredor.android

internal class TrackEventAction(private val action: TrackEventNoPropertiesAction) : () -> Unit {
    // made at the track call: the event keeps its time and page context while queued
    private val event = trackedEvent(action.eventName, null, action.adapter.welredor.clientContextProvider)

    /**
     * Runs the tracking itself, looking up eventTrackerImpl only when invoked.
     */
    override fun invoke() {
        action.adapter.welredor.eventTrackerImpl.track(event)
    }
}
