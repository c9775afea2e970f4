// Stand-in for the CrowdConnected CoLocator indoor-location SDK (vendor repository, not served): a plain
// stand-in (a device location service) that keeps its start state, app key, notification info and aliases.
package net.crowdconnected.androidcolocator

import android.app.Application

class CoLocator private constructor(val application: Application, val appKey: String) {
    val aliases = LinkedHashMap<String, String?>()

    fun addAlias(key: String, value: String?) {
        aliases[key] = value
    }

    fun stop() {
        if (instance === this) instance = null
    }

    companion object {
        private var instance: CoLocator? = null
        var notificationTitle: String? = null
            private set
        var notificationIcon = 0
            private set
        var notificationChannel: String? = null
            private set

        @JvmStatic
        fun instance(): CoLocator? = instance

        @JvmStatic
        fun setServiceNotificationInfo(application: Application, title: String?, icon: Int, channelId: String?) {
            notificationTitle = title
            notificationIcon = icon
            notificationChannel = channelId
        }

        @JvmStatic
        fun start(application: Application, appKey: String) {
            instance = CoLocator(application, appKey)
        }
    }
}
