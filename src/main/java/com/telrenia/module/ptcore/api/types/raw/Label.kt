/*
 * Builds a text style from a label: a font supplies the styling, and without one only the text is
 * set, leaving color, size and typeface null.
 */
package com.telrenia.module.ptcore.api.types.raw

import com.telrenia.module.ptcore.models.PTTextStyle
import com.telrenia.module.ptcore.models.toPTText

data class Label(
    val defaultText: String? = null,
    val font: Font? = null
) {
    fun toPTTextStyle(): PTTextStyle {
        font?.let { return it.toPTTextStyle(defaultText) }
        return PTTextStyle(defaultText?.toPTText(), null, null, null)
    }
}
