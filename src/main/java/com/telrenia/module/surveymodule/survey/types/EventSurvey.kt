/*
 * Pairs a survey id with its settings, and both stay null until they are assigned.
 */
package com.telrenia.module.surveymodule.survey.types

class EventSurvey {
    var settings: SettingsObject? = null
    var id: String? = null
}
