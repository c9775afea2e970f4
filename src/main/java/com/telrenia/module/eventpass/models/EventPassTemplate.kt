/*
 * Event pass template with optional pass and scanner sections, each null by default.
 */
package com.telrenia.module.eventpass.models

data class EventPassTemplate
(
    val pass: EventPassTemplatePass? = null,
    val scanner: EventPassTemplateScanner? = null
)
