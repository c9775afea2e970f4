/*
 * Supplies Settings.Secure.ANDROID_ID as the device id, read through the content resolver on each
 * call.
 */
package com.telrenia.module.ptcore.api.id

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * The default device id: Settings.Secure.ANDROID_ID.
 */
class AndroidDeviceIdProvider(context: Context) : PTDeviceIdProvider {
    /**
     * Using the application context means the provider holds no reference to a passed Activity.
     */
    private val resolver = context.applicationContext.contentResolver

    @SuppressLint("HardwareIds")
    override suspend fun getDeviceId(): String? = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)
}
