/*
 * Preloads the media of an event pass template. The base preload class gets an EventPassLoader
 * through getTemplateLoader, and the template it produces is handed to handleTemplate.
 */
package com.telrenia.module.eventpass.support

import android.content.Context

import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.models.PTMedia
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTEventPassPreload(
    templateFetcher: IJsonConfigFetcher? = null
) : PTTemplatePreload<PTEventPassTemplate>(templateFetcher) {
    override fun getTemplateLoader(
        context: Context,
        templateFetcher: IJsonConfigFetcher
    ): IPTTemplateLoader<PTEventPassTemplate> = EventPassLoader(templateFetcher)

    override suspend fun handleTemplate(template: PTEventPassTemplate?) {
        // A null template means there is nothing to preload, so the method returns without doing
        // anything.
        template ?: return
        ml().preload(PTMedia(template.background))
        ml().preload(PTMedia(template.qrCodeFrame))
        // Only the scan button background is preloaded here; the flashlight button and the scanner
        // overlay are not.
        template.scannerTemplate?.scanButton?.bg?.let {
            ml().preload(PTMedia(it))
        }
    }
}
