package com.allevan.android.goevent.modules.journey

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder

/**
 * The fan journey: while it is enabled, the journey's events go with support mails.
 */
class FanJourneyManager private constructor(private val context: Context) {

    private val preferences
        get() = context.getSharedPreferences(GOUtils.JOURNEY, Context.MODE_PRIVATE)

    fun shouldAttachLog(): Boolean = preferences.getBoolean(GOUtils.getJourneyIsEnabledKey(), false)

    /** Adds the journey's events to the mail and starts it. */
    fun addAttachmentAndStartActivity(activity: FragmentActivity, intent: Intent) {
        val events = preferences.getString(GOUtils.getJourneyEventsKey(), null) ?: ""
        intent.putStringArrayListExtra(Intent.EXTRA_TEXT, arrayListOf(intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: "", events))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            /* no mail app */
        }
    }

    companion object : SingletonHolder<FanJourneyManager, Context>({ FanJourneyManager(it.applicationContext) })
}
