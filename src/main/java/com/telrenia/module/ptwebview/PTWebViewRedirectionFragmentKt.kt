@file:JvmName("PTWebViewRedirectionFragmentKt")

package com.telrenia.module.ptwebview

/**
 * Argument key for the template URL; the fragment fills any {qrCode} placeholder in it.
 */
const val REDIRECTION_URL = "redirectionURL"
