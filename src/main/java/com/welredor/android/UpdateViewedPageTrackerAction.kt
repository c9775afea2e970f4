/*
 * Passes the percentage captured at construction to the adapter's PageTrackerImpl when invoked.
 */
package com.welredor.android

internal class UpdateViewedPageTrackerAction(private val adapter: PageTrackerAdapter, private val percentage: Float) :
    () -> Unit {

    override fun invoke() {
        adapter.pageTrackerImpl.updatePercentageViewed(percentage)
    }
}
