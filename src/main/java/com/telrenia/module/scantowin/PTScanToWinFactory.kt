/*
 * Fragment factory registered under the "scantowin" key with "platformEventId" and
 * "platformModuleId" parameter names. It turns a config request into a scan-to-win fragment built
 * through the core hub and passes along an optional template fetcher.
 */
package com.telrenia.module.scantowin

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

class PTScanToWinFactory(
    private val templateFetcher: IJsonConfigFetcher? = null
) : PTConfigFragmentFactory(
    "scantowin",
    "platformEventId",
    "platformModuleId"
) {

    override fun getFragment(eventId: String,
                             moduleConfigId: String,
                             moduleId: String?,
                             params: Map<String, String>
    ): PTBaseFragment {
        // The module id becomes the scan app id, and requireNotNull throws
        // IllegalArgumentException when it is null; eventId, moduleConfigId and params are not
        // used.
        return PTCore.hub().scanToWinFragment(requireNotNull(moduleId), templateFetcher)
    }
}
