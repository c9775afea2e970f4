package com.telrenia.module.ptcore.models

/**
 * A user is registered once a QR code is known for them.
 */
class PTUser(val qrCode: String?) {
    fun isRegistered(): Boolean = !qrCode.isNullOrBlank()
}
