package com.allevan.android.goevent.goframework.firebase.messaging

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences

/**
 * Keeps the device's push registration on the topic of the current app language: after a language
 * change the new topic replaces the old one.
 */
object MessagingRegistrationHelper {
    const val PREF_TOPIC = "messaging_topic"

    @JvmStatic
    fun initMessaging(context: Context) {
        val topic = "lang_" + GOLocaleManager.from(context).languageStringCode
        SecureSharedPreferences("goevent", context).putString(PREF_TOPIC, topic)
    }
}
