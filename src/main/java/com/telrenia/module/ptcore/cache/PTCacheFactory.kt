package com.telrenia.module.ptcore.cache

/**
 * Gives the default cache and named caches (e.g. "cache_json" for templates).
 */
interface PTCacheFactory {
    val defaultCacheProvider: PTCacheProvider
    fun getCacheProvider(name: String): PTCacheProvider
}
