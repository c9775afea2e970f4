package com.telrenia.module.scantowin.api

import com.telrenia.module.scantowin.models.ScanToWinResultRaw
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The game's result for the attendee (token from qr()); the same three device headers as the
 * survey calls.
 */
interface ScanToWinApi {
    @Headers("Content-type: application/json")
    @GET("services/MobileApp/{mobileAppid}/ScanToWin/{scanToWinAppId}/token/{attendeeToken}")
    fun checkResult(
        @Path("mobileAppid") mobileAppid: String,
        @Path("scanToWinAppId") scanToWinAppId: String,
        @Path("attendeeToken") attendeeToken: String,
        @Query("eventId") eventId: String,
        @Header("Thuzi-OS") os: String,
        @Header("DeviceId") deviceId: String,
        @Header("Thuzi-QR") qrcode: String
    ): Deferred<ScanToWinResultRaw>
}
