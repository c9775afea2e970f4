/*
 * Describes one question by id, text, type string and settings, with required and active both
 * defaulting to false.
 */
package com.telrenia.module.surveymodule.survey.types

class QuestionObject {
    var id: String? = null
    var text: String? = null
    var type: String? = null
    var required: Boolean = false
    var active: Boolean = false
    var settings: QuestionSettingsObject? = null
}
