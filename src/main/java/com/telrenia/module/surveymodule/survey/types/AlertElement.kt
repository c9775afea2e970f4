/*
 * Alert content holder that adds a title, a body, a cancel flag and a list of string-keyed option
 * maps to the shared element fields.
 */
package com.telrenia.module.surveymodule.survey.types

class AlertElement :  ElementBase() {
    var titleText: String? = null
    var bodyText: String? = null
    var allowCancel: Boolean = false
    var options: ArrayList<Map<String, String>>? = null

}
