package com.welredor.android

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs request and response lines in debug builds only.
 */
internal fun OkHttpClient.Builder.addLoggingInterceptor(): OkHttpClient.Builder =
    if (BuildConfig.DEBUG) {
        addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
    } else this
