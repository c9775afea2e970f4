package com.welredor.android

internal class TrackEventWithPropertiesAction(private val supplier: TrackEventWithPropertiesSupplier) : () -> Unit {
    /**
     * Properties may be null and are forwarded to the tracker unchanged.
     */
    override fun invoke() {
        supplier.adapter.welredor.eventTrackerImpl.track(supplier.eventName, supplier.properties)
    }
}
