/*
 * Decides which Facebook-linked features are on. Each feature reads its state from a different
 * manager and its label from the text manager by keyId.
 */
package com.allevan.android.goevent.goframework.facebook

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

class FacebookConfigHelper (val context: Context?) {

    enum class FacebookFeatures (val keyId: Int) {
        FAV_SHARING(106906),
        MUSIC_RECOMMENDER(106907),
        WEB_SYNC(106909);

        fun isActive(context: Context?) = when(this) {
            FAV_SHARING -> GOAccountManager.from(context).isFavoriteSharingActivated()
            WEB_SYNC -> GOConfigManager.from(context).getBoolean("web_deployed")
            // This case is always off, so it never makes hasAtLeastOneFacebookBasedFeature true.
            MUSIC_RECOMMENDER -> false
        }

        fun text(context: Context?): String = GOTextManager.from(context).getString(keyId)
    }

    fun hasAtLeastOneFacebookBasedFeature() = FacebookFeatures.values().any { it.isActive(context) }

    /**
     * This is true only when favourite sharing is on and web sync is off, because the music
     * recommender is always off.
     */
    fun hasOnlyFavoriteSharing(): Boolean = FacebookFeatures.FAV_SHARING.isActive(context)
            && !FacebookFeatures.MUSIC_RECOMMENDER.isActive(context)
            && !FacebookFeatures.WEB_SYNC.isActive(context)

}
