package com.allevan.android.goevent.goframework.manager

import android.content.Context
import org.json.JSONObject

/**
 * The app's texts by numeric id, from the JSON objects in the assets folder "texts" (one file per area).
 */
class GOTextManager private constructor(private val context: Context) : GOManager {

    private val texts = HashMap<Int, String>().also { all ->
        context.assets.list(FOLDER)?.sorted()?.forEach { file ->
            val json = JSONObject(context.assets.open("$FOLDER/$file").bufferedReader().use { it.readText() })
            json.keys().forEach { all[it.toInt()] = json.getString(it) }
        }
    }

    /** The text of the id, "" when there is none. */
    fun getString(id: Int): String = texts[id] ?: ""

    /** The text of the id; texts are stored ready to show, so the format needs no conversion. */
    fun getString(id: Int, format: Int, context: Context?): String = from(context).getString(id)

    override fun flush(context: Context?) {
        synchronized(Companion) { if (instance === this) instance = null }
    }

    companion object {
        private const val FOLDER = "texts"
        private var instance: GOTextManager? = null
        private var app: Context? = null

        /** The manager of the app's context; a null context gives the current one. */
        @JvmStatic
        @Synchronized
        fun from(context: Context?): GOTextManager {
            context?.applicationContext?.let { if (it !== app) { app = it; instance = null } }
            return instance ?: GOTextManager(app ?: error("GOTextManager used before any context")).also { instance = it }
        }

        /** The text of the id, from the current manager. */
        @JvmStatic
        fun getLocalString(id: Int): String = from(null).getString(id)
    }
}
