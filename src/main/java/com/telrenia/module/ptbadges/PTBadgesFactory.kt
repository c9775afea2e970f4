/*
 * Builds the badge fragment for the "badges" config type through the hub's badgeFragment
 * extension, passing on an optional template fetcher that is fixed at construction.
 */
package com.telrenia.module.ptbadges

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

class PTBadgesFactory(private val templateFetcher: IJsonConfigFetcher? = null) : PTConfigFragmentFactory("badges") {
    /**
     * Only moduleConfigId is used, and it becomes the badge id.
     */
    override fun getFragment(
        eventId: String,
        moduleConfigId: String,
        moduleId: String?,
        params: Map<String, String>
    ): PTBaseFragment = PTCore.hub().badgeFragment(moduleConfigId, templateFetcher)
}
