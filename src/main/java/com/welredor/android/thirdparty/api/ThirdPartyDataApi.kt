/*
 * Retrofit declarations for the two third-party endpoints. One posts the user id and aliases and
 * returns traits by provider; the other posts usage rows with all their entity fields.
 */
package com.welredor.android.thirdparty.api

import com.welredor.android.thirdparty.db.TpdUsageEntity
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ThirdPartyDataApi {
    /**
     * The traits that third-party providers hold for the user's aliases, by provider.
     */
    @POST("thirdparty")
    fun thirdPartyData(@Body body: ThirdPartyDataBody): Single<Map<String, List<String>>>

    @POST("thirdparty/usage")
    fun publishUsage(@Body body: TpdUsageBody): Completable
}

internal data class ThirdPartyDataBody(val userId: String, val aliases: Map<String, String>)

internal data class TpdUsageBody(val usage: List<TpdUsageEntity>)
