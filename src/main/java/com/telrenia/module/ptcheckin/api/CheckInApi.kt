package com.telrenia.module.ptcheckin.api

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.POST
import retrofit2.http.Path

internal interface CheckInApi {
    /**
     * Checks the attendee (token from qr()) in at the module; the answer's body is not read.
     */
    @POST("brand/{brandId}/event/{eventId}/CheckIn/Modules/{moduleId}/token/{attendeeToken}")
    fun checkIn(
        @Path("brandId") brandId: String,
        @Path("eventId") eventId: String,
        @Path("moduleId") moduleId: String,
        @Path("attendeeToken") attendeeToken: String
    ): Deferred<ResponseBody>
}
