/*
 * Holds the text of one answer choice, which is null until it is set.
 */
package com.telrenia.module.surveymodule.survey.types

class OptionObject {
    var text: String? = null
}
