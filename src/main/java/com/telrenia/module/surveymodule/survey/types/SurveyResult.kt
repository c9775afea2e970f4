package com.telrenia.module.surveymodule.survey.types

/**
 * With no arguments this is an unsuccessful result carrying no message.
 */
data class SurveyResult(
    val Success: Boolean = false,
    val Message: String? = null
)
