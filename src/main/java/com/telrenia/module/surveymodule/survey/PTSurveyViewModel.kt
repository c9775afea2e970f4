/*
 * Loads one survey, identified by a module config ID and a platform survey ID, and exposes the
 * outcome as LiveData of PTResult; it also queues submitted answers for background upload.
 * loadSurveyForm runs the repository call in viewModelScope and posts either Data or Error, and no
 * Loading value is posted here. submitSurvey packs the event ID, the form ID and the answers JSON
 * into a one-time WorkManager request for PTSurveyWorker that waits for a network connection. The
 * template loader it supplies wraps the given fetcher in a PTFormLoader.
 */
package com.telrenia.module.surveymodule.survey

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.telrenia.module.formmodule.form.support.PTFormLoader
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel
import com.telrenia.module.ptcore.models.PTResult
import com.telrenia.module.surveymodule.survey.support.PTSurveyWorker
import com.telrenia.module.surveymodule.survey.support.PTSurveysRepository
import com.telrenia.module.surveymodule.survey.types.PTSurveyForm
import kotlinx.coroutines.launch

class PTSurveyViewModel(
    private val moduleConfigId: String,
    private val eventPlatformSurveyId: String
) : PTBaseViewModel<PTFormStyle>() {

    private val surveysRepository = PTSurveysRepository(api)
    /**
     * The mutable LiveData is created on first access and shared: loadSurveyForm posts into it,
     * and surveyForm exposes the same instance read-only.
     */
    private val surveyFormLazy = lazy { MutableLiveData<PTResult<PTSurveyForm>>() }
    val surveyForm: LiveData<PTResult<PTSurveyForm>>
        get() = surveyFormLazy.value

    override fun makeTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTFormStyle> {
        return PTFormLoader(templateFetcher)
    }

    fun loadSurveyForm() {
        viewModelScope.launch {
            // postValue can be called from any thread. Any throwable from loadSurvey becomes an
            // Error result instead of escaping the coroutine.
            surveyFormLazy.value.postValue(try {
                val form = surveysRepository.loadSurvey(
                    moduleConfigId,
                    eventPlatformSurveyId
                )
                PTResult.Data(form)
            } catch (e: Throwable) {
                PTResult.Error(e)
            })
        }
    }

    /**
     * The connected-network constraint delays the upload until the device is online. The request
     * is enqueued without a unique name, so each call queues another upload.
     */
    fun submitSurvey(survey: PTForm) {

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The worker receives only these three values: the api's platformEventId, the submitted
        // form's id and its answers as JSON.
        val workReq = OneTimeWorkRequestBuilder<PTSurveyWorker>()
            .setInputData(
                workDataOf(
                    Pair("EVENT_ID", api.platformEventId),
                    Pair("SURVEY_ID", survey.id),
                    Pair("ANSWERS", survey.getAnswersJson())
                )
            )
            .setConstraints(constraints)
            .build()

        // Work queued through WorkManager runs outside viewModelScope, so it is not cancelled when
        // this view model is cleared.
        WorkManager.getInstance(PTCore.core.context).enqueue(workReq)
    }
}
