package com.telrenia.module.ptcheckin.models

import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Label

/**
 * The check-in template JSON ("DefaultBadge", "Background", "Title", "Subtitle").
 */
data class CheckinTemplate(
    val defaultBadge: Asset? = null,
    val background: Asset? = null,
    val title: Label? = null,
    val subtitle: Label? = null
)
