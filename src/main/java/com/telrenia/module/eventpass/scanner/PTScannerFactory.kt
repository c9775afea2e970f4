/*
 * Fragment factory for the "eventpass/scanner" route that opens the event pass fragment with its
 * scanner shown, passing along an optional config fetcher.
 */
package com.telrenia.module.eventpass.scanner

import com.telrenia.module.eventpass.eventPassFragment
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

class PTScannerFactory(
    templateFetcher: IJsonConfigFetcher? = null
) : PTConfigFragmentFactory("eventpass/scanner",) {

    private val jsonConfigFetcher = templateFetcher
    /**
     * The fragment depends only on the stored fetcher and openScanner = true, not on the event id,
     * module ids or params.
     */
    override fun getFragment(
        eventId: String,
        moduleConfigId: String,
        moduleId: String?,
        params: Map<String, String>
    ): PTBaseFragment = PTCore.hub().eventPassFragment(jsonConfigFetcher, openScanner = true)
}
