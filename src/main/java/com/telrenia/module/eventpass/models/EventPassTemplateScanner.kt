/*
 * Scanner section of the template: frame asset plus flash and close buttons, each defaulting to
 * null.
 */
package com.telrenia.module.eventpass.models

import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Button

data class EventPassTemplateScanner
(
    val scannerFrame: Asset? = null,

    val flashBtn: Button? = null,
    val closeBtn: Button? = null
)
