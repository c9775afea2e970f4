package com.welredor.android

/**
 * Queues tracking of an event without properties on the event tracker.
 */
internal class TrackEventNoPropertiesAction(
    internal val adapter: EventTrackerAdapter,
    internal val eventName: String
) : () -> Unit {
    /**
     * Tracking is deferred: this only hands the real work to queueFunction.
     */
    override fun invoke() {
        adapter.welredor.queueFunction(TrackEventAction(this))
    }
}
