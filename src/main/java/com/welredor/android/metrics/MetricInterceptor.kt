package com.welredor.android.metrics

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Counts every HTTP request that the SDK sends.
 */
internal class MetricInterceptor(private val metricTracker: MetricTrackerImpl) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        metricTracker.countRequest()
        return chain.proceed(chain.request())
    }
}
