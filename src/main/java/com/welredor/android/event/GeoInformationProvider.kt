package com.welredor.android.event

import com.welredor.android.event.api.EventApi
import io.reactivex.Single

internal interface GeoInformationProvider {
    fun geoInformation(): Single<Map<String, Any?>>
}

/**
 * The API's geo information for this device, asked once per start; empty while it can't be had.
 */
internal class GeoInformationProviderImpl(private val eventApi: EventApi) : GeoInformationProvider {
    @Volatile
    private var geo: Map<String, Any?>? = null

    override fun geoInformation(): Single<Map<String, Any?>> = geo?.let { Single.just(it) }
        ?: eventApi.geo().doOnSuccess { geo = it }.onErrorReturn { emptyMap() }
}
