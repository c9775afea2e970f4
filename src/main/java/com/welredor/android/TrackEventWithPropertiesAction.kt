package com.welredor.android

internal class TrackEventWithPropertiesAction(private val supplier: TrackEventWithPropertiesSupplier) : () -> Unit {
    // made at the track call: the event keeps its time and page context while queued
    private val event = trackedEvent(supplier.eventName, supplier.properties, supplier.adapter.welredor.clientContextProvider)

    /**
     * Properties may be null and are forwarded to the tracker unchanged.
     */
    override fun invoke() {
        supplier.adapter.welredor.eventTrackerImpl.track(event)
    }
}
