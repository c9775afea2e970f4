@file:JvmName("PTSurveyFragmentKt")

package com.telrenia.module.surveymodule.survey

/**
 * Both keys must be set in the fragment's arguments.
 */
const val KEY_MODULE_CONFIG_ID = "CONFIG_ID"

const val KEY_PLATFORM_SURVEY_ID = "PLATFORM_SURVEY_ID"
