/*
 * Pauses the adapter's PageTrackerImpl when invoked, as the action behind
 * PageTrackerAdapter.pause.
 */
package com.welredor.android

internal class PausePageTrackerAction(private val adapter: PageTrackerAdapter) : () -> Unit {
    override fun invoke() {
        adapter.pageTrackerImpl.pause()
    }
}
