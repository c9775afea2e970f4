/*
 * Loads every JSON file of the assets folder "colors", in sorted name order, into one
 * key-to-colour map, so a key repeated in a later file wins. Button backgrounds are state lists
 * built from one looked-up colour and a darker shade for the pressed state. The companion caches
 * one manager per application context; a new context or flush drops it, and the next from() reads
 * the files again.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.ListView
import androidx.annotation.DimenRes
import org.json.JSONObject

/**
 * The app's colours by key ("#RRGGBB" or "#AARRGGBB"), from the JSON objects in the assets folder "colors".
 */
class GOColorManager private constructor(private val context: Context) : GOManager {

    /**
     * Color.parseColor throws on a value it cannot read, so one bad entry stops the whole manager
     * from being built.
     */
    private val colors = HashMap<String, Int>().also { all ->
        context.assets.list(FOLDER)?.sorted()?.forEach { file ->
            val json = JSONObject(context.assets.open("$FOLDER/$file").bufferedReader().use { it.readText() })
            json.keys().forEach { all[it] = Color.parseColor(json.getString(it)) }
        }
    }

    /** The colour of the key; black when unset. */
    fun getColor(key: String): Int = colors[key] ?: Color.BLACK

    fun removeDefaultListSeparatorColor(listView: ListView) {
        listView.divider = ColorDrawable(Color.TRANSPARENT)
        listView.dividerHeight = 0
    }

    /** A rounded background of the colour, darker while pressed. */
    fun getButtonRoundedBackgroundDrawableAutoPressed(colorKey: String, @DimenRes radius: Int): Drawable {
        val color = getColor(colorKey)
        // Each channel is scaled to three quarters with integer division: 0x336699 gives 0x264C72.
        // Color.rgb makes the pressed shade fully opaque, whatever the alpha of the colour.
        val pressed = Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4)
        return StateListDrawable().apply {
            // The pressed state goes first because a state list uses the first entry that matches,
            // and the empty set matches every state.
            addState(intArrayOf(android.R.attr.state_pressed), rounded(pressed, radius))
            addState(intArrayOf(), rounded(color, radius))
        }
    }

    fun getButtonBackgroundRoundedRectDrawable(@DimenRes radius: Int): Drawable =
        getButtonRoundedBackgroundDrawableAutoPressed("button_background", radius)

    fun getButtonTextColorStateList(): ColorStateList = ColorStateList.valueOf(getColor("button_text"))

    private fun rounded(color: Int, @DimenRes radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = context.resources.getDimension(radius)
    }

    override fun flush(context: Context?) {
        // The cache is cleared only if it still holds this manager, so flushing an older manager
        // leaves a newer one in place.
        synchronized(Companion) { if (instance === this) instance = null }
    }

    companion object {
        private const val FOLDER = "colors"
        private var instance: GOColorManager? = null
        private var app: Context? = null

        @JvmStatic
        @Synchronized
        fun from(context: Context?): GOColorManager {
            context?.applicationContext?.let { if (it !== app) { app = it; instance = null } }
            return instance ?: GOColorManager(app ?: error("GOColorManager used before any context")).also { instance = it }
        }
    }
}
