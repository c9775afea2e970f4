/*
 * Downloads template JSON over HTTP with OkHttp; the CachedJsonFetcher base stores the result
 * under the URL, so later fetches skip the network.
 */
package com.telrenia.module.ptcore.api.templates.fetchers

import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

@Parcelize
class PTRemoteTemplateFetcher(val url: String) : CachedJsonFetcher(url) {

    private val client = OkHttpClient()

    /**
     * Moves the blocking execute call onto the IO dispatcher; use closes the response on every
     * path.
     */
    override suspend fun loadConfig() = withContext(Dispatchers.IO) {
        val request: Request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Failed to download remote template: $response")
            response.body()?.string() ?: throw IOException("Empty response body: $response")
        }
    }
}
