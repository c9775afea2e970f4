package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.warn

/**
 * Hands a deeplink to the first factory that can handle it; the mappings name the deeplinks
 * known ahead (preloaded by the app).
 */
class PTDeeplinkHandler(
    private val factories: List<PTFragmentFactory>,
    private val mappings: Map<String, PTDeeplinkMapping> = emptyMap()
) {
    /**
     * Null when no factory takes the link, or when building its fragment fails.
     */
    fun getFragmentOrNull(deeplink: Uri): PTBaseFragment? = try {
        getFragmentOrThrow(deeplink)
    } catch (e: Exception) {
        warn(e, "Deeplink refused: $deeplink")
        null
    }

    fun getFragmentOrThrow(deeplink: Uri): PTBaseFragment {
        val factory = factories.firstOrNull { it.canHandle(deeplink) }
            ?: throw IllegalArgumentException("No module handles deeplink $deeplink")
        return factory.getFragment(deeplink)
    }

    fun mappingsLinksList(): List<String> = mappings.values.map { it.uri }
}
