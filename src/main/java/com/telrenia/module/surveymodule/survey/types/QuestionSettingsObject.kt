/*
 * Groups the optional settings of a question: a scale, the answer options and the opt-in text.
 */
package com.telrenia.module.surveymodule.survey.types

class QuestionSettingsObject {
    var scale: ScaleObject? = null
    var options: ArrayList<OptionObject>? = null
    var optInText: String? = null
}
