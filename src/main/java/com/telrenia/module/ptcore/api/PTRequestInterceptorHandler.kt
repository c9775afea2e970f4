package com.telrenia.module.ptcore.api

import okhttp3.Request

/**
 * Lets the app adjust each PT API request (e.g. add headers) before it is sent; unchanged by default.
 */
interface PTRequestInterceptorHandler {
    fun onRequest(request: Request): Request = request
}
