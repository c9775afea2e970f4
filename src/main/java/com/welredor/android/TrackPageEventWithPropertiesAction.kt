/*
 * Forwards an event name and its possibly null properties to the adapter's PageTrackerImpl when
 * invoked.
 */
package com.welredor.android

internal class TrackPageEventWithPropertiesAction(
    private val adapter: PageTrackerAdapter,
    private val eventName: String,
    private val properties: EventProperties?
) : () -> Unit {

    override fun invoke() {
        adapter.pageTrackerImpl.track(eventName, properties)
    }
}
