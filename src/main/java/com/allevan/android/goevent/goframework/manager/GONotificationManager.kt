package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.Intent
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import org.json.JSONObject

/**
 * The notifications received, kept as JSON ({"title", "message", "link"}) by id in the "notifications" preferences.
 */
class GONotificationManager private constructor(context: Context) {

    private val context = context.applicationContext

    /** Marks the notification read and, when openLink is set, opens its link (internal or web). */
    fun processNotification(id: String, openLink: Boolean) {
        val prefs = SecureSharedPreferences(GOUtils.NOTIFICATION_PREFS, context)
        val notification = prefs.getString(id, null)?.let { JSONObject(it) } ?: return
        prefs.putString(id, notification.put("read", true).toString())
        val link = notification.optString("link")
        if (!openLink || link.isBlank()) return
        val intent = if (link.startsWith("internal://")) GOInternalUrlHelper.getIntent(context, link)
                     else GOIntentHelper.getUrlIntent(context, link)
        intent?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    companion object : SingletonHolder<GONotificationManager, Context>(::GONotificationManager)
}
