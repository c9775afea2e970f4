/*
 * Resumes the adapter's PageTrackerImpl when invoked, as the action behind
 * PageTrackerAdapter.resume.
 */
package com.welredor.android

internal class ResumePageTrackerAction(private val adapter: PageTrackerAdapter) : () -> Unit {
    override fun invoke() {
        adapter.pageTrackerImpl.resume()
    }
}
