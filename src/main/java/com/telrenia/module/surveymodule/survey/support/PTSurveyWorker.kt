/*
 * Background job that submits a survey's answers. doWork reads the event id, survey id and answers
 * as strings from its input Data and gets the API bound to that event from PTCore. It submits
 * through a PTSurveysRepository, and a failed submission returns retry so WorkManager runs the job
 * again.
 */
package com.telrenia.module.surveymodule.survey.support

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.error

/**
 * Input Data keys; whoever enqueues this worker must use these same keys.
 */
internal const val PARAM_EVENT_ID = "EVENT_ID"
internal const val PARAM_SURVEY_ID = "SURVEY_ID"
internal const val PARAM_ANSWERS = "ANSWERS"

class PTSurveyWorker(val context: Context, val params: WorkerParameters)
    : CoroutineWorker(context, params) {

    init {
        // Access the core cache when the worker is created
        PTCore.core.cache
    }

    override suspend fun doWork(): Result {
        val eventId = params.inputData.getString(PARAM_EVENT_ID)
        val surveyId = params.inputData.getString(PARAM_SURVEY_ID)
        val answers = params.inputData.getString(PARAM_ANSWERS)
        // A missing value throws IllegalArgumentException, which ends this run as a failure
        // instead of a retry.
        requireNotNull(eventId)
        requireNotNull(surveyId)
        requireNotNull(answers)
        val api = PTCore.core.getApiForEvent(eventId)
        val repository = PTSurveysRepository(api)
        val result = repository.submitSurvey(surveyId, answers)
        if (!result.success) {
            error("Failed to submit a survey. Error: '${result.message}'")
            return Result.retry()
        }
        return Result.success()
    }
}
