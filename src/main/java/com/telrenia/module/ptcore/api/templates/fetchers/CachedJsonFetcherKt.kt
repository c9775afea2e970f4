package com.telrenia.module.ptcore.api.templates.fetchers

/**
 * One cache name for every CachedJsonFetcher; entries are keyed by path.
 */
const val cacheName = "cache_json"
