/*
 * Retrofit calls of the identify service: posting an alias to learn the id it resolves to, and
 * putting properties for such an id.
 */
package com.welredor.android.identify.api

import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface IdentifyApi {
    @POST("identify")
    fun identify(@Body body: IdentifyBody): Single<IdentifyResponse>

    /**
     * The path id is a welredorId, as answered by the identify call.
     */
    @PUT("users/{welredorId}/properties")
    fun setProperties(@Path("welredorId") welredorId: String, @Body body: SetPropertiesBody): Single<SetPropertiesResponse>
}
