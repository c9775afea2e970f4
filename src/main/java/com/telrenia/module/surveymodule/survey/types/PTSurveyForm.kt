/*
 * Wraps a form with optional completion details, and the form counts as completed exactly when
 * those details are present.
 */
package com.telrenia.module.surveymodule.survey.types

import com.telrenia.module.formmodule.form.types.PTForm

data class PTSurveyForm(
    val form: PTForm,
    val completedInfo: PTSurveyCompletedInfo?
) {
    val isCompleted: Boolean get() = completedInfo != null
}
