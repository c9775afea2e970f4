/*
 * Retrofit interface for the FanCam HTTP calls: fetching an event's overlays, uploading a photo as
 * a multipart part, and listing an event's photos. Every call takes the mobileAppid path value and
 * the same three headers: Thuzi-OS, DeviceId and Thuzi-QR. Each call returns a Deferred, so
 * callers await it inside a coroutine. The Retrofit instance needs a call adapter for Deferred.
 */
package com.telrenia.module.fancammodule.support

import com.telrenia.module.fancammodule.types.RawOverlay
import com.telrenia.module.fancammodule.types.RawPhoto
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface PTFanCamAPI {

    /**
     * Here the event id travels as the eventId query parameter, not as a path segment.
     */
    @Headers("Content-type: application/json")
    @GET("config/MobileApp/{mobileAppid}/FanCam/Overlay")
    fun getOverlays(
        @Path("mobileAppid") mobileAppid: String,
        @Query("eventId") evId: String,
        @Header("Thuzi-OS") os: String,
        @Header("DeviceId") dId: String,
        @Header("Thuzi-QR") qr: String
    ): Deferred<List<RawOverlay>>

    /**
     * The raw Response is returned, so the caller must check the status and body itself.
     */
    @Multipart
    @POST("services/MobileApp/{mobileAppid}/Event/{eventId}/Photo")
    fun postPhoto(
        @Path("mobileAppid") mobileAppid: String,
        @Path("eventId") eventId: String,
        @Part body: MultipartBody.Part,
        @Header("Thuzi-OS") os: String,
        @Header("DeviceId") dId: String,
        @Header("Thuzi-QR") qr: String): Deferred<Response<ResponseBody>>

    /**
     * Same URL as postPhoto, but read with GET and parsed straight into a list.
     */
    @Headers("Content-type: application/json")
    @GET("services/MobileApp/{mobileAppid}/Event/{eventId}/Photo")
    fun getPhotos(
        @Path("mobileAppid") mobileAppid: String,
        @Path("eventId") eventId: String,
        @Header("Thuzi-OS") os: String,
        @Header("DeviceId") dId: String,
        @Header("Thuzi-QR") qr: String): Deferred<List<RawPhoto>>
}
