/*
 * Base for repositories that hands subclasses values from a shared PTApi, turning a null device id
 * or QR code into an empty string.
 */
package com.telrenia.module.ptcore.api.repositories

import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.UpdateTrigger
import retrofit2.Retrofit

abstract class PTRepository(private val api: PTApi) {
    protected suspend fun deviceId() = api.idProvider.getDeviceId().orEmpty()
    protected fun eventId()= api.platformEventId
    protected fun os() = api.os
    protected suspend fun qr() = api.qrCode().orEmpty()
    protected fun retrofit() = api.retrofit
    fun updTrigger() = api.updateTrigger
}
