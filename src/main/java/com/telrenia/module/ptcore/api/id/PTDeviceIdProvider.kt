/*
 * A source of a device identifier, which may be null.
 */
package com.telrenia.module.ptcore.api.id

interface PTDeviceIdProvider {
    suspend fun getDeviceId(): String?
}
