package com.welredor.android.event.api

import com.welredor.android.event.api.model.EventsBody
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface EventApi {
    @POST("events")
    fun publish(@Body body: EventsBody): Completable

    /**
     * The user's events known to the API, from every device, after [since] when given.
     */
    @GET("users/{userId}/events")
    fun events(@Path("userId") userId: String, @Query("since") since: String?): Single<List<EventEntity>>

    @GET("geo")
    fun geo(): Single<Map<String, Any?>>
}
