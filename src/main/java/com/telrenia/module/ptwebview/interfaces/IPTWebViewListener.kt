/*
 * Callbacks a web view host implements for spinner control, page loads, load errors and
 * registration data that returns an optional string.
 */
package com.telrenia.module.ptwebview.interfaces

import com.telrenia.module.ptwebview.types.PTWebRegData

interface IPTWebViewListener
{
    fun displaySpinner()
    fun dismissSpinner()
    fun onPageLoaded(url: String)
    fun onWebReg(data: PTWebRegData, redirectUrl: String?): String?
    fun onReceivedError(errorCode: Int, failingUrl: String)
}
