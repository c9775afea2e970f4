package com.telrenia.module.ptwebview

import androidx.lifecycle.lifecycleScope
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptwebview.interfaces.IPTWebViewListener
import com.telrenia.module.ptwebview.types.PTWebRegData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Argument key for the template URL; the fragment fills any {qrCode} placeholder in it.
 */
const val REDIRECTION_URL = "redirectionURL"

class PTWebViewRedirectionFragment : PTWebViewFragment() {

    private val redirectionUrl: String?
        get() {
            return arguments?.getString(REDIRECTION_URL)
        }

    /**
     * A non-empty base URL is the template; otherwise the redirection argument is used, and the
     * result is null when both are missing.
     */
    override suspend fun getWebUrl(): String? {
        val url = super.getWebUrl()
        return if (!url.isNullOrEmpty()) {
            getRedirectionUrl(url)
        } else {
            getRedirectionUrl()
        }
    }

    override fun onWebReg(data: PTWebRegData) {
        // The main dispatcher is used because the WebView must be driven from the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            val url = redirectionUrl?.let { getRedirectionUrl(it) }
            // The first listener (the activity, which hands it on to its screen) takes the registration.
            withAnyFlowListener<IPTWebViewListener> {
                val newUrl = it.onWebReg(data, url)
                // A null or empty answer keeps the current page.
                if (!newUrl.isNullOrEmpty()) {
                    webView.loadUrl(newUrl)
                }
                true
            }
        }
    }

    private suspend fun getRedirectionUrl(): String? {
        return redirectionUrl?.let {
            getRedirectionUrl(it)
        }
    }

    // Fills the {qrCode} placeholder and appends the device id as a query parameter.
    private suspend fun getRedirectionUrl(url: String): String {
        val api = PTCore.core.getApiForEvent()
        val qrCode = api.qrCode()
        val deviceId = PTCore.core.idProvider.getDeviceId()
        // For example, "a/{qrCode}" with code "Q1" and device "D9" gives "a/Q1?deviceId=D9"
        // ("&deviceId=" when the URL already has a query).
        return url.replace("{qrCode}", qrCode.orEmpty()) + (if ('?' in url) "&" else "?") + "deviceId=" + deviceId.orEmpty()
    }
}
