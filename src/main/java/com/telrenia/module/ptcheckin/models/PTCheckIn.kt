package com.telrenia.module.ptcheckin.models

import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.models.PTTextStyle

/**
 * The check-in screen's look: acquired-badge image, background, title and subtitle.
 */
data class PTCheckIn(
    val aqImg: PTMedia?,
    val bg: PTMedia?,
    val title: PTTextStyle?,
    val subtitle: PTTextStyle?
)
