/*
 * Holds optional list and detail styling; either part may be null.
 */
package com.telrenia.module.ptbadges.types

data class BadgeCircuitTemplate(
    val list: BadgeCircuitTemplateList? = null,
    val detail: BadgeCircuitTemplateDetail? = null
)
