/*
 * Gson mapping of a raw overlay, with each asset read from its JSON key and left null when the key
 * is absent.
 */
package com.telrenia.module.fancammodule.types

import com.google.gson.annotations.SerializedName
import com.telrenia.module.ptcore.api.types.raw.Asset

class RawOverlay {
    @SerializedName("PreviewAsset") var previewAsset: Asset? = null
    @SerializedName("PortraitAsset") var portraitAsset: Asset? = null
    @SerializedName("LandscapeAsset") var landscapeAsset: Asset? = null
}
