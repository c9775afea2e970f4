/*
 * Preload step for a style template: run asks the subclass for a loader built from the fetcher,
 * loads the template, then passes the result to handleTemplate.
 */
package com.telrenia.module.ptcore.preload

import android.content.Context
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

abstract class PTTemplatePreload<StyleTemplate>(private val templateFetcher: IJsonConfigFetcher?) : PTPreload() {

    override suspend fun run() {
        // Without a fetcher no loader is built, and handleTemplate receives null.
        val templateFetcher = templateFetcher ?: return handleTemplate(null)
        val styleTemplateLoader = getTemplateLoader(PTCore.core.context, templateFetcher)
        val template = styleTemplateLoader.load()
        handleTemplate(template)
    }

    abstract fun getTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<StyleTemplate>

    abstract suspend fun handleTemplate(template: StyleTemplate?)

}
