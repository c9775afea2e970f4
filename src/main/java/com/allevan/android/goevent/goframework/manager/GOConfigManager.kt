package com.allevan.android.goevent.goframework.manager

import android.content.Context
import com.allevan.android.goevent.derivation.Constants
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The app's settings by key, from the JSON objects in the assets folder "config" (one file per area), then those
 * of the app's files folder "config" (updates), which take precedence.
 */
class GOConfigManager private constructor(private val context: Context) : GOManager {

    private val values = JSONObject().also { all ->
        context.assets.list(FOLDER)?.sorted()?.forEach { file ->
            val json = JSONObject(context.assets.open("$FOLDER/$file").bufferedReader().use { it.readText() })
            json.keys().forEach { all.put(it, json.get(it)) }
        }
        java.io.File(context.filesDir, FOLDER).listFiles()?.sorted()?.forEach { file ->
            val json = JSONObject(file.readText())
            json.keys().forEach { all.put(it, json.get(it)) }
        }
    }

    /** The value as text ("" when unset); arrays and objects as their JSON. */
    fun getString(key: String): String = values.opt(key)?.toString() ?: ""

    fun getInt(key: String): Int = values.optInt(key, 0)

    fun getBoolean(key: String): Boolean = values.optBoolean(key, false)

    /**
     * Where now lies in the window from start + startOffsetDays to end + endOffsetDays; Unknown without dates.
     */
    fun getGenericCurrentPeriod(start: Date?, end: Date?, startOffsetDays: Int, endOffsetDays: Int): Constants.GOSchedulePeriod {
        if (start == null || end == null) return Constants.GOSchedulePeriod.Unknown
        val now = Date()
        return when {
            now.before(shift(start, startOffsetDays)) -> Constants.GOSchedulePeriod.Before
            now.after(shift(end, endOffsetDays)) -> Constants.GOSchedulePeriod.After
            else -> Constants.GOSchedulePeriod.During
        }
    }

    /** The period of the event itself, whose dates are the settings "date_start" and "date_end". */
    fun getCurrentPeriod(startOffsetDays: Int, endOffsetDays: Int): Constants.GOSchedulePeriod =
        getGenericCurrentPeriod(date("date_start"), date("date_end"), startOffsetDays, endOffsetDays)

    private fun date(key: String): Date? =
        runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(getString(key)) }.getOrNull()

    private fun shift(date: Date, days: Int): Date =
        Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_YEAR, days) }.time

    override fun flush(context: Context?) {
        synchronized(Companion) { if (instance === this) instance = null }
    }

    companion object {
        private const val FOLDER = "config"
        private var instance: GOConfigManager? = null
        private var app: Context? = null

        /** The manager of the app's context; a null context gives the current one. */
        @JvmStatic
        @Synchronized
        fun from(context: Context?): GOConfigManager {
            context?.applicationContext?.let { if (it !== app) { app = it; instance = null } }
            return instance ?: GOConfigManager(app ?: error("GOConfigManager used before any context")).also { instance = it }
        }
    }
}
