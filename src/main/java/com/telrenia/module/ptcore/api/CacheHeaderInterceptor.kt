package com.telrenia.module.ptcore.api

import okhttp3.Interceptor

/** Connect and read timeout of the PT API. */
const val timeoutSeconds = 30L

/** How old a cached answer may be when it is served offline: one week. */
const val maxStaleSeconds = 7 * 24 * 60 * 60

/**
 * Network interceptor that makes every PT API answer storable in the HTTP cache; it must be
 * revalidated online (max-age=0) and is served offline up to maxStaleSeconds old.
 */
object CacheHeaderInterceptor {
    val interceptor = Interceptor { chain ->
        chain.proceed(chain.request()).newBuilder()
            .header("Cache-Control", "public, max-age=0")
            .removeHeader("Pragma")
            .build()
    }
}
