/*
 * Retrofit description of the survey endpoints, with each call returning a Deferred that a
 * coroutine awaits. All three calls carry the same Thuzi-OS, DeviceId and Thuzi-QR headers and a
 * JSON content type, and take the mobile app id as a path segment.
 */
package com.telrenia.module.surveymodule.survey.support

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telrenia.module.surveymodule.survey.types.RawSurvey
import com.telrenia.module.surveymodule.survey.types.SurveyResult

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PTSurveysApi {

    /**
     * Returns the raw JSON array for one participation type of an event, left unparsed for the
     * caller.
     */
    @Headers("Content-type: application/json")
    @GET("services/MobileApp/{mobileAppid}/Event/{eventId}/Participation/{partType}")
    fun getParticipation(
            @Path("mobileAppid") mobileAppid: String,
            @Path("eventId") eventId: String,
            @Path("partType") participationType: String,
            @Header("Thuzi-OS") os: String,
            @Header("DeviceId") deviceId: String,
            @Header("Thuzi-QR") qrcode: String
    ): Deferred<JsonArray>

    /**
     * The config id goes into the path, while the platform survey id and event id go into the
     * query string; the reply is parsed into RawSurvey.
     */
    @Headers("Content-type: application/json")
    @GET("config/MobileApp/{mobileAppid}/Survey/{platformConfigId}")
    fun getSurveys(
            @Path("mobileAppid") mobileAppid: String,
            @Path("platformConfigId") platformConfigId: String,
            @Query("eventsPlatformSurveyId") eventsPlatformSurveyId: String,
            @Query("eventId") eventId: String,
            @Header("Thuzi-OS") os: String,
            @Header("DeviceId") deviceId: String,
            @Header("Thuzi-QR") qrcode: String,
    ): Deferred<RawSurvey>

    /**
     * Posts the answers as a JSON object body, with the event id as a query parameter, and parses
     * the reply into SurveyResult.
     */
    @Headers("Content-type: application/json")
    @POST("services/MobileApp/{mobileAppid}/Survey/Submit")
    fun submitSurvey(
            @Path("mobileAppid") mobileAppid: String,
            @Body body: JsonObject,
            @Query("eventId") eventId: String,
            @Header("Thuzi-OS") os: String,
            @Header("DeviceId") deviceId: String,
            @Header("Thuzi-QR") qr: String
    ): Deferred<SurveyResult>
}
