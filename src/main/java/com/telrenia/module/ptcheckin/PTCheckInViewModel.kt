/*
 * Supplies the check-in screen's content and triggers the check-in itself. load takes the style
 * template from the base view model, and the repository queues a background check-in for moduleId
 * and returns that template with any missing parts filled by defaults.
 */
package com.telrenia.module.ptcheckin

import android.content.Context

import com.telrenia.module.ptcheckin.api.CheckInLoader
import com.telrenia.module.ptcheckin.api.CheckInRepository
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseViewModel

class PTCheckInViewModel(private val moduleId: String) : PTBaseViewModel<PTCheckIn>() {
    private val repository: CheckInRepository =
      CheckInRepository(PTCore.core.context, PTCore.core.getApiForEvent())

    suspend fun load(): PTCheckIn {
        val checkIn = getStyleTemplate()
        return repository.getCheckIn(moduleId, true, checkIn)
    }

    /**
     * The context is unused; the loader only needs the fetcher to read and convert the check-in
     * template.
     */
    override fun makeTemplateLoader(
      context: Context,
      templateFetcher: IJsonConfigFetcher,
    ): IPTTemplateLoader<PTCheckIn> = CheckInLoader(templateFetcher)
}
