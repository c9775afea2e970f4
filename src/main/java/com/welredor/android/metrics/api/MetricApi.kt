/*
 * Declares a Retrofit POST to "metrics" whose JSON body wraps a list of metric values, each with a
 * user id, name and an optional time.
 */
package com.welredor.android.metrics.api

import io.reactivex.Completable
import java.util.Date
import retrofit2.http.Body
import retrofit2.http.POST

internal interface MetricApi {
    @POST("metrics")
    fun publish(@Body body: MetricsBody): Completable
}

internal data class MetricsBody(val metrics: List<MetricDto>)

internal data class MetricDto(val userId: String, val name: String, val value: Long, val time: Date?)
