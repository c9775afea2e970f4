/*
 * Immutable bundle of a QR code, attendee id, integer token, and an optional JWT with its expiry
 * date.
 */
package com.telrenia.module.ptwebview.types

import java.util.Date

data class PTWebRegData(
    val qrCode: String,
    val attendeeId: String,
    val livewaveToken: Int,
    val jwtToken: String?,
    val jwtTokenExpiresOn: Date?
)
