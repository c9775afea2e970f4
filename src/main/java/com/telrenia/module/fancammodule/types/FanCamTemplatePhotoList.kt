/*
 * Carries optional header and background assets plus column count and spacing, all defaulting to
 * null.
 */
package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Asset

data class FanCamTemplatePhotoList(
    val header: Asset? = null,
    val background: Asset? = null,
    val columnCount: Long? = null,
    val columnSpacing: Long? = null
)
