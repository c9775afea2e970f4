/*
 * Groups the raw pieces for drawing a form: a background asset, header and error labels, a submit
 * button, and one template for each input kind.
 */
package com.telrenia.module.formmodule.form.types

import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Button
import com.telrenia.module.ptcore.api.types.raw.DateSelection
import com.telrenia.module.ptcore.api.types.raw.DropdownSelection
import com.telrenia.module.ptcore.api.types.raw.Label
import com.telrenia.module.ptcore.api.types.raw.MultiSelection
import com.telrenia.module.ptcore.api.types.raw.ScalarSelection
import com.telrenia.module.ptcore.api.types.raw.TextInput

/**
 * Every field is nullable and defaults to null, so FormTemplate() is valid and users must handle
 * any missing piece.
 */
data class FormTemplate(
    val background: Asset? = null,
    val headerTitle: Label? = null,
    val submitBtn: Button? = null,
    val textInputTemplate: TextInput? = null,
    val datePickerTemplate: DateSelection? = null,
    val dropdownTemplate: DropdownSelection? = null,
    val multiSelectTemplate: MultiSelection? = null,
    val scaleTemplate: ScalarSelection? = null,
    val errorTemplate: Label? = null
)
