/*
 * Turns WebView callbacks into two optional lambdas: finished page loads pass the URL to the
 * first, and load failures pass a code and the failing URL to the second. Each override calls
 * super first and then forwards. Network errors give WebViewClient error codes, while HTTP errors
 * give the response status, so the error lambda gets both kinds of number through one parameter.
 */
package com.telrenia.module.ptwebview.support

import android.annotation.TargetApi
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

//----------------------------------------------------------------------------------------------
// PATRON WEB VIEW CLIENT
//----------------------------------------------------------------------------------------------

/**
 * WebViewClient that forwards page-loaded and error events to the given listeners.
 */
class PTWebViewClient(private val loadedListener: ((String) -> Unit)?,
                      private val errorListener: ((Int, String) -> Unit)?) : WebViewClient()
{
    override fun onPageFinished(view: WebView, url: String)
    {
        super.onPageFinished(view, url)
        // Runs only after super has handled the event; a null listener makes this a no-op.
        this.loadedListener?.invoke(url)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
    {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // This legacy overload is the only path here that reports main-frame failures.
        this.errorListener?.invoke(errorCode, failingUrl)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse)
        // An HTTP status such as 404 is passed straight through, so it sits in the same code range
        // the listener sees for network errors.
        val errorCode = errorResponse.statusCode
        val failingUrl = request.url.toString()
        this.errorListener?.invoke(errorCode, failingUrl)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError)
    {
        // For the main frame super already reports through the older overload.
        super.onReceivedError(view, request, error)
        val errorCode = error.errorCode
        val failingUrl = request.url.toString()
        // Only sub-frame failures are forwarded here, so each main-frame error reaches
        // errorListener once, through the legacy overload.
        if (!request.isForMainFrame) this.errorListener?.invoke(errorCode, failingUrl)
    }
}
