/*
 * Overlay list styling: header and background assets, a background colour string, and column count
 * and spacing, all optional.
 */
package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Asset

data class FanCamTemplateOverlayList(
    val header: Asset? = null,
    val background: Asset? = null,
    val overlayBgColor: String? = null,
    val columnCount: Long? = null,
    val columnSpacing: Long? = null
)
