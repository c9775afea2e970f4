/*
 * Minimal wrapper around a single nullable text string.
 */
package com.telrenia.module.surveymodule.survey.types

class Text {
    var text: String? = null
}
