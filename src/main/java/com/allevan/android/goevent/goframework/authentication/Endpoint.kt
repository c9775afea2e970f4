package com.allevan.android.goevent.goframework.authentication

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * A web service call answering T: base URL, path segments, query parameters and headers, built as
 * a GET request.
 */
interface Endpoint<T> {
    fun getBaseUrl(): String
    fun getPathComponents(): Array<String>
    fun getHeaders(): HashMap<String, String>?
    fun getParameters(): HashMap<String, String>?

    fun buildRequest(): Request {
        val url = HttpUrl.get(GOWebServiceUtils.resolve(getBaseUrl())).newBuilder()
        getPathComponents().forEach { url.addPathSegment(it) }
        getParameters()?.forEach { (k, v) -> url.addQueryParameter(k, v) }
        val builder = Request.Builder().url(url.build())
        getHeaders()?.forEach { (k, v) -> builder.header(k, v) }
        return builder.build()
    }
}
