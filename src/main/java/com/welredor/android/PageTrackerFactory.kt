/*
 * Holds a page tracker's settings. Each invocation builds a new PageTrackerAdapter, which reads
 * these fields to construct its PageTrackerImpl.
 */
package com.welredor.android

import android.net.Uri

internal class PageTrackerFactory(
    internal val welredor: Welredor,
    internal val properties: EventProperties?,
    internal val name: String?,
    internal val uri: Uri?,
    internal val referrer: Uri?
) : () -> PageTrackerAdapter {

    override fun invoke(): PageTrackerAdapter {
        return PageTrackerAdapter(this)
    }
}
