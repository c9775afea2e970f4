package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Asset

/**
 * All three assets start null, and any of them may stay unset.
 */
class RawOverlay {
    var PreviewAsset: Asset? = null
    var PortraitAsset: Asset? = null
    var LandscapeAsset: Asset? = null
}
