/*
 * Immutable completion details in which the title and message may be null but the submit text is
 * required.
 */
package com.telrenia.module.surveymodule.survey.types

import com.telrenia.module.ptcore.models.PTText

data class PTSurveyCompletedInfo(
    val title: PTText?,
    val message: PTText?,
    val submit: PTText
)
