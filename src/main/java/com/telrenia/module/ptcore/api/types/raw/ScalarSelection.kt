/*
 * Immutable value with one optional prompt label, null by default.
 */
package com.telrenia.module.ptcore.api.types.raw

data class ScalarSelection(val promptText: Label? = null)
