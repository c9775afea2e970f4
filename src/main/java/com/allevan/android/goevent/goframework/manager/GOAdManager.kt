package com.allevan.android.goevent.goframework.manager

import android.content.Context
import com.allevan.android.goevent.goframework.util.SingletonHolder
import com.allevan.android.goevent.modules.ads.Ad
import org.json.JSONArray

/**
 * The app's ads, from the setting "interstitial_ads": a JSON array of {"id", "image", "link"}.
 */
class GOAdManager private constructor(context: Context) {

    private val context = context.applicationContext

    /** The ad shown at start: the first interstitial ad, or null when there is none. */
    fun getAdInterstitial(): Ad? {
        val ad = JSONArray(GOConfigManager.from(context).getString("interstitial_ads").ifBlank { "[]" })
            .optJSONObject(0) ?: return null
        return Ad(ad.getInt("id"), ad.optString("link"), ad.getString("image"))
    }

    companion object : SingletonHolder<GOAdManager, Context>(::GOAdManager)
}
