package com.telrenia.module.ptcore.api.templates.fetchers

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.cache.PTCacheProvider

/**
 * One cache name for every CachedJsonFetcher; entries are keyed by path.
 */
const val cacheName = "cache_json"

abstract class CachedJsonFetcher(val path:String) : IJsonConfigFetcher {

    /**
     * Lazy, so PTCore.core is first read on fetch, not at construction.
     */
    private val cacheProviderLazy = lazy { PTCore.core.cacheFactory.getCacheProvider(cacheName) }

    private val cacheProvider by cacheProviderLazy

    abstract suspend fun loadConfig() : String

    // Serves the cached JSON when present, otherwise loads it and stores it in the cache.
    override suspend fun fetchConfig() = cacheProvider.run {
        // Cached entries are never refreshed here; a failed loadConfig stores nothing.
        if (has(path))
            getString(path)
        else
            loadConfig().also {storeString(path, it)}
    }
}
