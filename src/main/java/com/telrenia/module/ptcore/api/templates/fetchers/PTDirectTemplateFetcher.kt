/*
 * Fetcher that returns, unchanged, the JSON string it was built with.
 */
package com.telrenia.module.ptcore.api.templates.fetchers

import kotlinx.android.parcel.Parcelize

@Parcelize
class PTDirectTemplateFetcher(private val json: String) : IJsonConfigFetcher {
    override suspend fun fetchConfig() = json
}
