/*
 * Retrofit call that fetches the project's configuration JSON from
 * projects/{projectId}/config.json, relative to the client's base URL.
 */
package com.welredor.android.config.api

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

internal interface ConfigApi {
    @GET("projects/{projectId}/config.json")
    fun configuration(@Path("projectId") projectId: String): Single<SdkConfiguration>
}
