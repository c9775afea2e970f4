/*
 * Adds a PTHub extension that builds a survey fragment by reflection, puts any given template
 * fetcher into a new arguments Bundle, and then attaches the config and platform survey ids
 * through withParams.
 */
package com.telrenia.module.surveymodule

import android.os.Bundle
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.withParams
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.surveymodule.survey.PTSurveyFragment
import kotlin.reflect.full.primaryConstructor

fun PTHub.surveyFragment(moduleConfigId : String, platformSurveyId : String, templateFetcher: IJsonConfigFetcher? = null) : PTSurveyFragment{
    // The `!!` throws if the class has no primary constructor, and `call()` passes no arguments,
    // so that constructor must take none or default all of them.
    val fragment = PTSurveyFragment::class.primaryConstructor!!.call()
    templateFetcher?.let {
        val args = Bundle()
        args.putParcelable("TEMPLATE_FETCHER", it)
        fragment.arguments = args
    }
    return fragment.withParams(
            Pair("CONFIG_ID", moduleConfigId),
            Pair("PLATFORM_SURVEY_ID", platformSurveyId))
}
