/*
 * Maps metrics to a copy whose state is Stopped with no throwable; every other field keeps its
 * value.
 */
package com.welredor.android

import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.SdkState

internal object StoppedMetricsReset : (SdkMetrics) -> SdkMetrics {
    override fun invoke(metrics: SdkMetrics): SdkMetrics =
        metrics.copy(
            state = SdkState.Stopped(null)
        )
}
