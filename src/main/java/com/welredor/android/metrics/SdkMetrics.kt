package com.welredor.android.metrics

/**
 * A snapshot of what the SDK has done: its state, the public calls made, the HTTP requests sent
 * and the latest value of each metric.
 */
data class SdkMetrics(
    val state: SdkState,
    val apiCalls: Map<ApiFunction, Int>,
    val networkRequests: Int,
    val values: Map<String, Long>
) {
    companion object {
        fun initial() = SdkMetrics(SdkState.Running, emptyMap(), 0, emptyMap())
    }
}

sealed class SdkState {
    object Running : SdkState()
    data class Stopped(val throwable: Throwable?) : SdkState()
}

internal interface MetricUpdater {
    fun updateMetrics(func: SdkMetrics.() -> SdkMetrics)
}
