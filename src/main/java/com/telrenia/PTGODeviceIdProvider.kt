/*
 * Gives the core module its device id by asking DeviceUtils with the held context. The companion
 * object keeps a single shared instance built from a Context.
 */
package com.telrenia

import android.content.Context
import com.allevan.android.goevent.gcframework.util.DeviceUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider

class PTGODeviceIdProvider(private val context: Context) : PTDeviceIdProvider {

    override suspend fun getDeviceId(): String? = DeviceUtils.getDeviceId(context)

    companion object : SingletonHolder<PTGODeviceIdProvider, Context>(::PTGODeviceIdProvider)
}
