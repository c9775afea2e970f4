/*
 * Parcelable styling for a form, with optional parts for the background, sections, submit button,
 * errors and each item kind.
 */
package com.telrenia.module.formmodule.form.types

import android.os.Parcelable

import com.telrenia.module.ptcore.models.PTButton
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTTextStyle

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PTFormStyle(
        val bg: PTImage? = null,
        val sectionTemplate: PTTextStyle? = null,
        val submitButton: PTButton? = null,
        val textTemplate: PTTextItemTemplate? = null,
        val datePickerTemplate: PTDatePickerTemplate? = null,
        val dropdownTemplate: PTDropdownItemTemplate? = null,
        val multiTemplate: PTMultiItemTemplate? = null,
        val scaleTemplate: PTScaleItemTemplate? = null,
        val errorTemplate: PTTextStyle? = null
    ) : Parcelable {

    /**
     * Sections get sectionTemplate, and every other item, dates and dropdowns included, gets the
     * text template's captionText, so the result is null whenever textTemplate is null.
     */
    internal fun getStyleForText(item: PTFormItem): PTTextStyle? = when (item) {
        is PTFormItem.Section -> sectionTemplate
        else -> textTemplate?.captionText
    }

}
