/*
 * Preloads a survey and the images its form style refers to. It plugs into PTTemplatePreload by
 * returning a PTFormLoader, which turns the fetched template JSON into a PTFormStyle.
 * handleTemplate then fetches the survey for the two ids through the repository and hands each
 * non-null image reference to the media loader.
 */
package com.telrenia.module.surveymodule.survey.support

import android.content.Context

import com.telrenia.module.formmodule.form.support.PTFormLoader
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTSurveyPreload(private val moduleConfigId: String,
                      private val platformSurveyId: String,
                      templateFetcher: IJsonConfigFetcher? = null)
    : PTTemplatePreload<PTFormStyle>(templateFetcher) {
    private val repository = PTSurveysRepository(api())
    private val mediaLoader = ml()
    /**
     * The context argument is not used; only the fetcher is passed on to the loader.
     */
    override fun getTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTFormStyle> {
        return PTFormLoader(templateFetcher)
    }

    /**
     * The survey is loaded even when template is null. Each image line stands alone: a null link
     * such as multiTemplate skips only its own three assets, so a style with just bg set preloads
     * one image.
     */
    override suspend fun handleTemplate(template: PTFormStyle?) {
        repository.loadSurvey(moduleConfigId, platformSurveyId)
        template?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.datePickerTemplate?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.multiTemplate?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.multiTemplate?.selectedAsset?.let { mediaLoader.preload(PTMedia(it)) }
        template?.multiTemplate?.unselectedAsset?.let { mediaLoader.preload(PTMedia(it)) }
        template?.dropdownTemplate?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.scaleTemplate?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.submitButton?.bg?.let { mediaLoader.preload(PTMedia(it)) }
        template?.submitButton?.icon?.let { mediaLoader.preload(PTMedia(it)) }
        template?.textTemplate?.bg?.let { mediaLoader.preload(PTMedia(it)) }
    }
}
