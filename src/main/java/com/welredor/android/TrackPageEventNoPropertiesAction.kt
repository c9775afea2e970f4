/*
 * Forwards an event name, without properties, to the adapter's PageTrackerImpl when invoked.
 */
package com.welredor.android

internal class TrackPageEventNoPropertiesAction(
    private val adapter: PageTrackerAdapter,
    private val eventName: String
) : () -> Unit {
    override fun invoke() {
        adapter.pageTrackerImpl.track(eventName)
    }
}
