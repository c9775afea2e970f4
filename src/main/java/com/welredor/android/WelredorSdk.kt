package com.welredor.android

import com.welredor.android.metrics.ApiFunction

/**
 * What the app and the SDK's own helpers read from a running [Welredor].
 */
interface WelredorSdk {
    val currentSegments: List<Int>
    val currentReactions: Map<String, List<Int>>
    fun <T> trackApiCall(name: ApiFunction, func: () -> T): T
    fun currentUserId(): String
}
