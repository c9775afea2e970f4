/*
 * Supplies the event pass fragment for the "eventpass/badge" key, passing any injected template
 * fetcher through and always opening with the scanner off.
 */
package com.telrenia.module.eventpass.pass

import com.telrenia.module.eventpass.eventPassFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

class PTPassFactory(
    private val templateFetcher: IJsonConfigFetcher? = null
) : PTConfigFragmentFactory("eventpass/badge") {
    /**
     * The event, module and params arguments are unused; the result depends only on
     * templateFetcher.
     */
    override fun getFragment(
        eventId: String,
        moduleConfigId: String,
        moduleId: String?,
        params: Map<String, String>
    ): PTBaseFragment = PTCore.hub().eventPassFragment(templateFetcher, openScanner = false)
}
