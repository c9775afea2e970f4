package com.allevan.android.goevent.goframework

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import org.json.JSONObject

/** Sets a text of the app's texts, as an updated text file would. */
fun setText(context: Context, id: Int, value: String) {
    val texts = GOTextManager::class.java.getDeclaredField("texts").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (texts.get(GOTextManager.from(context)) as HashMap<Int, String>)[id] = value
}

/** Sets a setting of the app's config, as an updated config file would. */
fun setConfig(context: Context, key: String, value: Any) {
    val values = GOConfigManager::class.java.getDeclaredField("values").apply { isAccessible = true }
    (values.get(GOConfigManager.from(context)) as JSONObject).put(key, value)
}

/** Points the consent address (text 501732) at the given base. */
fun pointConsentAt(context: Context, base: String) = setText(context, 501732, base)
