/*
 * Raw date-picker styling: optional prompt label, selection font and background asset.
 */
package com.telrenia.module.ptcore.api.types.raw

data class DateSelection(
    val promptText: Label? = null,
    val selectionFont: Font? = null,
    val background: Asset? = null
)
