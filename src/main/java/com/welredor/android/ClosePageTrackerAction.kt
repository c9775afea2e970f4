/*
 * Closes the adapter's PageTrackerImpl when invoked, as the action behind
 * PageTrackerAdapter.close.
 */
package com.welredor.android

internal class ClosePageTrackerAction(private val adapter: PageTrackerAdapter) : () -> Unit {
    override fun invoke() {
        adapter.pageTrackerImpl.close()
    }
}
