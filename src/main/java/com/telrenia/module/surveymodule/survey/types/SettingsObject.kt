/*
 * Holds the list of survey questions and a multiple-surveys flag that defaults to false.
 */
package com.telrenia.module.surveymodule.survey.types

class SettingsObject {
    var allowMultipleSurveys: Boolean = false
    var questions: ArrayList<QuestionObject>? = null
}
