/*
 * Warms the media cache for a check-in module. Images named in the preloaded template are
 * requested first, then the module's check-in is loaded from the repository and its images are
 * preloaded too.
 */
package com.telrenia.module.ptcheckin

import android.content.Context
import com.telrenia.module.ptcheckin.api.CheckInLoader
import com.telrenia.module.ptcheckin.api.CheckInRepository
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.preload.PTTemplatePreload

class PTCheckInPreload(private val platformModuleId: String, templateFetcher: IJsonConfigFetcher? = null)
    : PTTemplatePreload<PTCheckIn>(templateFetcher) {

    /**
     * This is built when the preload is constructed, so PTCore.core must already be set up by
     * then.
     */
    private val repository = CheckInRepository(PTCore.core.context, PTCore.core.getApiForEvent())

    override fun getTemplateLoader(context: Context, templateFetcher: IJsonConfigFetcher):
            IPTTemplateLoader<PTCheckIn> =
            CheckInLoader(templateFetcher)

    override suspend fun handleTemplate(template: PTCheckIn?) {
        template?.aqImg?.apply { ml().preload(this) }
        template?.bg?.apply { ml().preload(this) }

        // This runs even when the template is null, and only after the template's media preload
        // requests have been made.
        val checkIn = repository.getCheckIn(platformModuleId, false, null)

        checkIn.aqImg?.apply { ml().preload(this) }
        checkIn.bg?.apply { ml().preload(this) }
    }
}
