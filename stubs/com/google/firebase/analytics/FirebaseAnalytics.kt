// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here): one instance per
// application that keeps the events, the current screen and the user properties the app hands it.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor(private val app: Context) {
    val events = mutableListOf<Pair<String, Bundle>>()
    val userProperties = LinkedHashMap<String, String?>()
    var currentScreen: String? = null
        private set
    var currentScreenClass: String? = null
        private set

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to Bundle(params ?: Bundle()))
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        currentScreen = screenName
        currentScreenClass = screenClassOverride ?: activity.javaClass.simpleName
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics {
            val app = context.applicationContext
            instance?.let { if (it.app === app) return it }
            return FirebaseAnalytics(app).also { instance = it }
        }
    }
}
