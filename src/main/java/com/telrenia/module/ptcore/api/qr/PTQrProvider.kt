package com.telrenia.module.ptcore.api.qr

/**
 * Gives the attendee's QR code, or null/empty when the user is not registered.
 */
interface PTQrProvider {
    suspend fun getQrCode(): String?
}
