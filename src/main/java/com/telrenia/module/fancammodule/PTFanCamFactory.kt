/*
 * Builds the fragment for the module config type "fancam". getFragment ignores the event, config
 * and module ids and the params it is given.
 */
package com.telrenia.module.fancammodule

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory

import java.io.File

class PTFanCamFactory(
    private val templateFetcher: IJsonConfigFetcher? = null,
    private val workDir: File = PTCore.core.context.defaultDir()
) : PTConfigFragmentFactory("fancam") {

    override fun getFragment(
        eventId: String,
        moduleConfigId: String,
        moduleId: String?,
        params: Map<String, String>
    ): PTBaseFragment {
        // No gallery mode is passed here, so galleryFragment returns the pager variant.
        return PTCore.hub().galleryFragment(
            templateFetcher = this.templateFetcher,
            workDir = workDir
        )
    }
}
