// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): once started with
// Fabric.with, it keeps the user identifier, the custom keys and the logged exceptions of the session; before
// that its static calls are dropped, as the real kit does.
package com.crashlytics.android

import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {
    var userIdentifier: String? = null
        private set
    val keys = LinkedHashMap<String, String?>()
    val loggedExceptions = mutableListOf<Throwable>()

    companion object {
        private fun kit() = Fabric.getKit(Crashlytics::class.java)

        @JvmStatic
        fun logException(throwable: Throwable) {
            kit()?.loggedExceptions?.add(throwable)
        }

        @JvmStatic
        fun setUserIdentifier(identifier: String?) {
            kit()?.userIdentifier = identifier
        }

        @JvmStatic
        fun setString(key: String, value: String?) {
            kit()?.keys?.put(key, value)
        }
    }
}
