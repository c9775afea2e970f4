/*
 * Fetches a survey definition from the surveys API and turns its question list into a generic
 * form, flagging it as completed when this device already answered and repeats are not allowed.
 * Participation comes from a cached flag or, if that is unset, a remote query of
 * "RespondedToSurvey" records matched by EventAppId. Submitting wraps the parsed answers in a body
 * with the device and survey ids. On success it stores the cache flag that later loads read, so
 * both places must build the "survey_<id>" key the same way.
 */
package com.telrenia.module.surveymodule.survey.support

import androidx.annotation.StringRes
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telrenia.module.formmodule.R
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormItemValue
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.cache.PTCacheProvider
import com.telrenia.module.ptcore.models.PTText
import com.telrenia.module.surveymodule.survey.types.OptionObject
import com.telrenia.module.surveymodule.survey.types.PTSurveyCompletedInfo
import com.telrenia.module.surveymodule.survey.types.PTSurveyForm
import com.telrenia.module.surveymodule.survey.types.RawSurvey
import com.telrenia.module.surveymodule.survey.types.SurveyResult

@Suppress("BlockingMethodInNonBlockingContext")
class PTSurveysRepository(private val api: PTApi) : PTRepository(api) {
    private val cache: PTCacheProvider = PTCore.core.cache
    private val surveysApi: PTSurveysApi = retrofit().create(PTSurveysApi::class.java)

    suspend fun loadSurvey(configId: String, eventPlatformSurveyId: String): PTSurveyForm {
        val surveys = surveysApi.getSurveys(mobileAppId(), configId, eventPlatformSurveyId, eventId(), os(), deviceId(), qr()).await()

        return toSurveyForm(surveys, eventPlatformSurveyId)
    }

    private suspend fun toSurveyForm(rawSurvey: RawSurvey, eventPlatformSurveyId: String): PTSurveyForm {
        val items = arrayListOf<PTFormItem>()
        val surveyKey = "survey_${rawSurvey.eventsPlatformSurvey?.id}"
        // The remote check runs only when the cached flag is false, and a positive remote result
        // is not written back to the cache.
        val participated = cache.getBoolean(surveyKey) || checkParticipation(eventPlatformSurveyId)

        rawSurvey.header?.title?.text?.let {
            val headerId = "Header"
            items.add(PTFormItem.Section(headerId, it, false))
        }

        // Each `!!` makes a missing survey, settings, question list, id, text or type throw a
        // NullPointerException instead of skipping that question.
        rawSurvey.eventsPlatformSurvey!!.settings!!.questions!!.forEach {
            val questionId = it.id!!
            val question = it.text!!
            val surveyItem = when (it.type!!) {
                "text" -> PTFormItem.Text(questionId, question, it.required, PTFormItem.Text.Type.GENERIC_TEXT)
                "number" -> PTFormItem.Text(questionId, question, it.required, PTFormItem.Text.Type.NUMBER)
                "date" -> PTFormItem.Date(questionId, question, it.required, true)
                "dropdown" -> PTFormItem.Dropdown(questionId, question, it.required, it.settings!!.options!!.optionValues())
                "scale" -> {
                    // Only the ends of the array are used: [1,2,3,4,5] gives a scale from 1 to 5,
                    // and an empty array throws NoSuchElementException.
                    val from = it.settings!!.scale!!.arrayOfValues!!.first()
                    val to = it.settings!!.scale!!.arrayOfValues!!.last()
                    PTFormItem.Scale(questionId, question, it.required, from, to)
                }
                "multiplechoice" -> PTFormItem.Multi(questionId, question, it.required, it.settings!!.options!!.optionValues(), true)
                "checkboxes", "check" -> PTFormItem.Multi(questionId, question, it.required, it.settings!!.options!!.optionValues(), false)
                "optin" -> {
                    // An opt-in becomes a multi item with one option, the opt-in text, and that
                    // same text is passed as its value.
                    val options = setOf(it.settings!!.optInText!!)
                    val value = PTFormItemValue.Multi(it.settings!!.optInText!!)
                    PTFormItem.Multi(questionId, question, it.required, options, false, value)
                }
                else -> null
            }
            surveyItem?.let { item -> items.add(item) }
        }
        // An already answered survey is reported as completed unless repeated answers are allowed
        val completedInfo = if (participated && rawSurvey.eventsPlatformSurvey?.settings?.allowMultipleSurveys != true) {
            PTSurveyCompletedInfo(
                    toPTText(rawSurvey.surveyAlreadyTakenAlert?.titleText, R.string.survey_already_taken),
                    toPTText(rawSurvey.surveyAlreadyTakenAlert?.bodyText, R.string.survey_already_taken_msg),
                    toPTText(rawSurvey.surveyAlreadyTakenAlert?.options?.getOrNull(0)?.get("Text"), android.R.string.ok)
            )
        } else null
        return PTSurveyForm(
                PTForm(rawSurvey.eventsPlatformSurvey!!.id!!, items),
                completedInfo
        )
    }

    private fun ArrayList<OptionObject>.optionValues(): LinkedHashSet<String> {
        // LinkedHashSet keeps server order and drops duplicate texts, so options A, B, A become
        // {A, B}.
        val options = LinkedHashSet<String>(size)
        forEach { options.add(it.text!!) }
        return options
    }

    suspend fun checkParticipation(eventPlatformSurveyId: String): Boolean {
        val participation = surveysApi.getParticipation(mobileAppId(), eventId(), "RespondedToSurvey", os(), deviceId(), qr()).await()
        // An empty response gives false, and a record without "EventAppId" throws, since Gson
        // returns null for a missing member.
        return participation.any {
            val obj = it.asJsonObject
            obj["EventAppId"].asString == eventPlatformSurveyId
        }
    }

    suspend fun submitSurvey(surveyId: String, answersStr: String): SurveyResult {
        // Malformed answer JSON throws here, before any request is sent, and the parsed tree goes
        // unchanged under "Responses".
        val answers = JsonParser().parse(answersStr)
        val body = JsonObject().also {
            it.addProperty("DeviceId", deviceId())
            it.addProperty("EventsPlatformSurveyId", surveyId)
            it.add("Responses", answers)
        }
        return surveysApi.submitSurvey(mobileAppId(), body, api.platformEventId, os(), deviceId(), qr()).await().also {
            // The participation flag is cached only for a successful result.
            if (it.success) cache.storeBoolean("survey_$surveyId", true)
        }
    }

    /**
     * A null server string falls back to the given string resource.
     */
    private fun toPTText(string: String?, @StringRes defRes: Int) = string?.let { PTText.Str(it) } ?: PTText.Res(defRes)

    private fun mobileAppId(): String = PTCore.core.mobileAppId
}
