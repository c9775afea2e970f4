package com.allevan.android.goevent.gcframework.util

import android.content.Context

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

import java.util.UUID

object DeviceUtils {

    /** A random id made on first use and kept in the app's preferences. */
    @Synchronized
    fun getDeviceId(context: Context): String? {
        val preferences = SecureSharedPreferences("goevent", context)
        return preferences.getString(GOUtils.getDeviceId(), null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(GOUtils.getDeviceId(), it).apply() }
    }
}
