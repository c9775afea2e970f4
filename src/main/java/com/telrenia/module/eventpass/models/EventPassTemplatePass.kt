/*
 * Pass section of the template: background, frame asset and scanner button, each optional.
 */
package com.telrenia.module.eventpass.models

import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Button

data class EventPassTemplatePass
(
    val background: Asset? = null,
    val passFrame: Asset? = null,
    val scannerBtn: Button? = null
)
