/*
 * Top-level survey holder that combines the event survey, a header text element and an alert
 * element.
 */
package com.telrenia.module.surveymodule.survey.types

class RawSurvey {
    var eventsPlatformSurvey: EventSurvey? = null
    var header: TextElement? = null
    var surveyAlreadyTakenAlert: AlertElement? = null

}
