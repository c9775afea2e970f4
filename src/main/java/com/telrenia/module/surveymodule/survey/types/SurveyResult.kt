/*
 * Success flag and message that Gson reads from the keys Success and Message, with false and null
 * as the defaults.
 */
package com.telrenia.module.surveymodule.survey.types

import com.google.gson.annotations.SerializedName

data class SurveyResult(
    @SerializedName("Success") val success: Boolean = false,
    @SerializedName("Message") val message: String? = null
)
