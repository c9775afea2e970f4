/*
 * Immutable holder of optional prompt, input text, cursor colour and background.
 */
package com.telrenia.module.ptcore.api.types.raw

data class TextInput(
        val promptText: Label? = null,
        val inputText: Label? = null,
        val cursorColor: String? = null,
        val background: Asset? = null)
