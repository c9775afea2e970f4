/*
 * Raw multi-select styling: optional selected and unselected assets, prompt label and font.
 */
package com.telrenia.module.ptcore.api.types.raw

data class MultiSelection(
    val selectedAsset: Asset? = null,
    val unselectedAsset: Asset? = null,
    val promptText: Label? = null,
    val selectionFont: Font? = null
)
