package com.allevan.android.goevent.derivation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.allevan.android.goevent.goframework.GOFragmentActivity
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.telrenia.PTGOFactory
import com.telrenia.PTGOFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's features, from the config key "features": a JSON array of {"id", "fragment" (class name), "args"
 * (string, int or string-list values)}. The first one is the start feature.
 */
object FeatureHelper {

    data class FragmentIntent(val clzz: Class<out Fragment>, val args: Bundle?)

    private var lastFeature: String? = null

    private fun features(context: Context?): JSONArray = JSONArray(GOConfigManager.from(context).getString("features").ifBlank { "[]" })

    private fun find(context: Context?, feature: String): JSONObject? {
        val all = features(context)
        return (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.optString("id") == feature }
    }

    @JvmStatic
    fun hasFeature(context: Context?, feature: String): Boolean = find(context, feature) != null

    /** The id of the feature shown first. */
    fun getStartFeature(context: Context?): String? = features(context).optJSONObject(0)?.optString("id")

    /** The last feature selected while the setting still has it, or the start feature. */
    @JvmStatic
    fun getLastFeature(): String? = lastFeature?.takeIf { hasFeature(null, it) } ?: getStartFeature(null)

    @JvmStatic
    fun setLastFeature(feature: String) {
        lastFeature = feature
    }

    @JvmStatic
    fun getFragmentIntentForFeature(context: Context?, feature: String): FragmentIntent {
        val entry = find(context, feature) ?: throw IllegalArgumentException("Unknown feature $feature")
        // PT features name their module type as id and their params as "a/b/<text id>" (PTGOFactory resolves them)
        if (context != null && entry.optString("fragment") == PTGOFragment::class.java.name)
            return PTGOFactory.from(context).getPTGOFragment(feature, entry.optJSONObject("args")?.optString("params"))
        val args = Bundle().apply {
            putString("feature", feature)
            entry.optJSONObject("args")?.let { json ->
                json.keys().forEach { key ->
                    val list = json.optJSONArray(key)
                    if (list != null) putStringArrayList(key, ArrayList((0 until list.length()).map { list.getString(it) }))
                    else if (json.get(key) is Int) putInt(key, json.getInt(key))
                    else putString(key, json.getString(key))
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return FragmentIntent(Class.forName(entry.getString("fragment")) as Class<out Fragment>, args)
    }

    /** An intent for an activity that shows the fragment alone. */
    @JvmStatic
    @JvmOverloads
    fun createModalFragmentActivity(context: Context, clzz: Class<out Fragment>, args: Bundle? = null): Intent =
        Intent(context, GOFragmentActivity::class.java)
            .putExtra(GOFragmentActivity.EXTRA_FRAGMENT, clzz.name)
            .putExtra(GOFragmentActivity.EXTRA_ARGS, args)
}
