/*
 * Fetches a project's lookalike file, passing the user id as a query parameter.
 */
package com.welredor.android.lookalike.api

import com.welredor.android.lookalike.api.model.LookalikeData
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface LookalikeDataApi {
    @GET("projects/{projectId}/lookalike.json")
    fun lookalikeData(@Path("projectId") projectId: String, @Query("userId") userId: String): Single<LookalikeData>
}
