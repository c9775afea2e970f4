/*
 * Declares a Retrofit endpoint that looks up attendee info by brand, event and attendee token,
 * returning a Deferred raw response with a Gson JsonObject body.
 */
package com.telrenia.module.ptcore.api

import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface MobileAppApi {

    /**
     * Wrapping in Response lets callers inspect HTTP failures, where body() is null.
     */
    @Headers("Content-type: application/json")
    @GET("brand/{brandId}/event/{eventId}/attendee/tokens/{attendeeToken}")
    fun getAttendeeInfo(@Path("brandId") brandId: String,
                        @Path("eventId") eventId: String,
                        @Path("attendeeToken") attendeeToken: String): Deferred<Response<JsonObject>>

}
