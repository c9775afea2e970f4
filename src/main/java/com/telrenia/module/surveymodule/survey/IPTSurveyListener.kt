/*
 * Callback interface declaring a single no-argument onCompleted hook for implementers.
 */
package com.telrenia.module.surveymodule.survey

interface IPTSurveyListener {
    fun onCompleted()
}
