/*
 * Retrofit call that fetches the project's engine script from projects/{projectId}/engine.js as a
 * string.
 */
package com.welredor.android.engine.api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

internal interface ScriptApi {
    @GET("projects/{projectId}/engine.js")
    fun script(@Path("projectId") projectId: String): Single<String>
}
