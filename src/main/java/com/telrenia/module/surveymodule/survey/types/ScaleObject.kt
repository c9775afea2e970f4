/*
 * Holds the integer values of a scale, plus its start and end values as strings.
 */
package com.telrenia.module.surveymodule.survey.types

class ScaleObject {
    var arrayOfValues: ArrayList<Int>? = null
    var startValue: String? = null
    var endValue: String? = null
}
