package com.telrenia.module.surveymodule.survey

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.surveymodule.surveyFragment

/**
 * Passes "survey" and "platformModuleId" to PTConfigFragmentFactory and builds fragments through
 * the hub's surveyFragment extension, handing over its optional template fetcher.
 */
class PTSurveyFactory(private val templateFetcher: IJsonConfigFetcher? = null) : PTConfigFragmentFactory("survey", "platformModuleId"){

    override fun getFragment(eventId: String, moduleConfigId: String, moduleId: String?, params: Map<String, String>): PTBaseFragment {
        // requireNotNull throws IllegalArgumentException when moduleId is null; eventId and params
        // are not used.
        return PTCore.hub().surveyFragment(moduleConfigId, requireNotNull(moduleId), templateFetcher)
    }
}
