/*
 * Returns a copy of the metrics with state Stopped carrying the constructor's throwable;
 * StoppedMetricsReset is the null-throwable counterpart.
 */
package com.welredor.android

import com.welredor.android.metrics.SdkMetrics
import com.welredor.android.metrics.SdkState

internal class StoppedMetricsUpdater(private val throwable: Throwable) :
    (SdkMetrics) -> SdkMetrics {

    override fun invoke(metrics: SdkMetrics): SdkMetrics =
        metrics.copy(
            state = SdkState.Stopped(throwable)
        )
}
