/*
 * Retrofit interface for the badge endpoint: the four path values fill the URL template, and the
 * call returns a Deferred that yields a BadgeList.
 */
package com.telrenia.module.ptbadges.support

import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Path

internal interface BadgeApi {
    @GET("brand/{brandId}/event/{eventId}/Badges/Circuits/{badgeCircuitId}/token/{attendeeToken}")
    fun getBadges(
        @Path("brandId") brandId: String,
        @Path("eventId") eventId: String,
        @Path("badgeCircuitId") badgeCircuitId: String,
        @Path("attendeeToken") attendeeToken: String
    ): Deferred<BadgeList>
}
