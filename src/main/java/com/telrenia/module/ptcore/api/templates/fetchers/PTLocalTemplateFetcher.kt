/*
 * Reads a template's JSON from a raw Android resource as UTF-8 text.
 */
package com.telrenia.module.ptcore.api.templates.fetchers

import androidx.annotation.RawRes
import com.telrenia.module.ptcore.PTCore
import kotlinx.android.parcel.Parcelize

@Parcelize
class PTLocalTemplateFetcher(@RawRes val templateResource: Int) : IJsonConfigFetcher {

    /**
     * Read at construction, so PTCore.core must be initialised first.
     */
    private val resources = PTCore.core.context.resources

    override suspend fun fetchConfig() =
            resources.openRawResource(templateResource).bufferedReader().use { it.readText() }
}
