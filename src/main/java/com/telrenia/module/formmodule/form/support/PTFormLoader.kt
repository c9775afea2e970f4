/*
 * Turns a parsed FormTemplate into the PTFormStyle used by the form screen. The base loader
 * fetches and parses the template, and toInternalType maps each part of it. A part missing from
 * the template becomes a null style field, and within a part each missing font, colour or image
 * becomes null.
 */
package com.telrenia.module.formmodule.form.support

import com.telrenia.module.formmodule.form.types.FormTemplate
import com.telrenia.module.formmodule.form.types.PTDatePickerTemplate
import com.telrenia.module.formmodule.form.types.PTDropdownItemTemplate
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.formmodule.form.types.PTMultiItemTemplate
import com.telrenia.module.formmodule.form.types.PTScaleItemTemplate
import com.telrenia.module.formmodule.form.types.PTTextItemTemplate
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.types.raw.toColor

/**
 * Reads the form's style template (FormTemplate) and turns it into a PTFormStyle.
 */
class PTFormLoader(fetcher: IJsonConfigFetcher) : PTTemplateConversionLoader<FormTemplate, PTFormStyle>(FormTemplate::class.java, fetcher) {
    override fun toInternalType(raw: FormTemplate) = PTFormStyle(
        bg = raw.background?.toPTImage(),
        sectionTemplate = raw.headerTitle?.toPTTextStyle(),
        submitButton = raw.submitBtn?.toPTButton(),
        textTemplate = raw.textInputTemplate?.run {
            // promptText becomes captionText, the style of every item's title; inputText styles
            // the typed text and also supplies the hint.
            PTTextItemTemplate(promptText?.toPTTextStyle(), inputText?.toPTTextStyle(), cursorColor?.toColor(), background?.toPTImage())
        },
        datePickerTemplate = raw.datePickerTemplate?.run {
            PTDatePickerTemplate(promptText?.toPTTextStyle(), selectionFont?.toPTTextStyle(), background?.toPTImage())
        },
        dropdownTemplate = raw.dropdownTemplate?.run {
            PTDropdownItemTemplate(promptText?.toPTTextStyle(), selectionFont?.toPTTextStyle(), background?.toPTImage())
        },
        multiTemplate = raw.multiSelectTemplate?.run {
            // Only three values are passed here, so bg keeps its default of null; the scale
            // template below likewise receives only its prompt.
            PTMultiItemTemplate(selectedAsset?.toPTImage(), unselectedAsset?.toPTImage(), selectionFont?.toPTTextStyle())
        },
        scaleTemplate = raw.scaleTemplate?.run { PTScaleItemTemplate(promptText?.toPTTextStyle()) },
        errorTemplate = raw.errorTemplate?.toPTTextStyle()
    )
}
