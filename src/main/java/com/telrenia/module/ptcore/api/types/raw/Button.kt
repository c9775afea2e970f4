/*
 * Builds a button model from a raw label and asset; a missing label or asset leaves that image or
 * text null.
 */
package com.telrenia.module.ptcore.api.types.raw

import com.telrenia.module.ptcore.models.PTButton

data class Button(
    val label: Label? = null,
    val asset: Asset? = null
) {
    fun toPTButton(): PTButton {
        val image = asset?.toPTImage()
        val text: String? = label?.toPTTextStyle()?.text?.text?.toString()
        return PTButton(
            image, text, null
        )
    }
}
