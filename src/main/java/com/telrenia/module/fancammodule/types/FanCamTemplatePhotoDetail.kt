/*
 * Holds one optional background asset, which defaults to null.
 */
package com.telrenia.module.fancammodule.types

import com.telrenia.module.ptcore.api.types.raw.Asset

data class FanCamTemplatePhotoDetail(
    val background: Asset? = null
)
