/*
 * Holds the page URL, referrer and title. They are volatile so writes from any thread are visible
 * when events are built, and the user agent is re-read on every access.
 */
package com.welredor.android.context

import android.net.Uri
import com.welredor.android.common.UserAgentProvider

/**
 * The page context that tracked events carry.
 */
internal class ClientContextProviderImpl(private val userAgentProvider: UserAgentProvider) {
    @Volatile
    var referrer: Uri? = null
    @Volatile
    var url: Uri? = null
    @Volatile
    var title: String? = null

    val userAgent: String get() = userAgentProvider.getUserAgent()
}
