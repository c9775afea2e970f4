package com.welredor.android

internal class TrackEventAction(private val action: TrackEventNoPropertiesAction) : () -> Unit {
    /**
     * Runs the tracking itself, looking up eventTrackerImpl only when invoked.
     */
    override fun invoke() {
        action.adapter.welredor.eventTrackerImpl.track(action.eventName)
    }
}
