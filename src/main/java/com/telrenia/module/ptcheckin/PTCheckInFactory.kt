/*
 * Builds the check-in screen for the "checkin" route by passing the module id, the tap-to-dismiss
 * flag and the optional template fetcher to the hub, which creates the fragment.
 */
package com.telrenia.module.ptcheckin

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

class PTCheckInFactory(private val allowTapToDismiss: Boolean = false,
                       private val templateFetcher: IJsonConfigFetcher? = null
)
    : PTConfigFragmentFactory("checkin", "platformModuleId") {

    override fun getFragment(eventId: String,
                             moduleConfigId: String,
                             moduleId: String?,
                             params: Map<String, String>): PTBaseFragment {
        val hub = PTCore.hub()
        // A route with no module id fails here with an IllegalArgumentException instead of
        // building a fragment.
        requireNotNull(moduleId)

        return hub.checkInFragment(moduleId, -1L, allowTapToDismiss, templateFetcher)
    }
}
