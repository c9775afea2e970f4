/*
 * When invoked, builds a TrackEventWithPropertiesAction, which creates its event at that moment
 * from this supplier's name and properties, and then queues it.
 */
package com.welredor.android

internal class TrackEventWithPropertiesSupplier(
    internal val adapter: EventTrackerAdapter,
    internal val eventName: String,
    internal val properties: EventProperties?
) : () -> Unit {
    override fun invoke() {
        adapter.welredor.queueFunction(TrackEventWithPropertiesAction(this))
    }
}
