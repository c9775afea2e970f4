/*
 * Preloads scan-to-win templates. The base PTTemplatePreload gets a ScanToWinLoader through
 * getTemplateLoader, and handleTemplate then preloads the template's loading, lose and win media
 * through the media loader.
 */
package com.telrenia.module.scantowin

import android.content.Context
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.preload.PTTemplatePreload
import com.telrenia.module.scantowin.api.ScanToWinLoader
import com.telrenia.module.scantowin.models.PTScanToWin

class PTScanToWinPreload(templateFetcher: IJsonConfigFetcher? = null) : PTTemplatePreload<PTScanToWin>(templateFetcher) {
    override fun getTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher): IPTTemplateLoader<PTScanToWin> = ScanToWinLoader(templateFetcher)
    override suspend fun handleTemplate(template: PTScanToWin?) {
        // A null template is skipped, and nothing is preloaded.
        if (template == null) return
        ml().preload(template.loading)
        ml().preload(template.lose)
        ml().preload(template.win)
    }
}
