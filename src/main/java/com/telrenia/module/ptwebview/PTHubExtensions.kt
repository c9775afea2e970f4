package com.telrenia.module.ptwebview

import android.content.Intent
import android.net.Uri
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.withParams
import kotlin.reflect.full.primaryConstructor

// Replaces each "{key}" placeholder in the url with its value; pairs with a null value are skipped.
private fun localizeUrl(url: String, vararg params: Pair<String, String?>): String {
    var localizedUrl = url
    for((metaKey, value) in params) {
        value ?: continue
        localizedUrl = localizedUrl.replace("{$metaKey}", value)
    }
    return localizedUrl
}

fun PTHub.openBrowser(url: String, vararg params: Pair<String, String?>) {
    val intent = Intent(Intent.ACTION_VIEW)
    val localizedUrl = localizeUrl(url, *params)
    intent.data = Uri.parse(localizedUrl)
    // The hub holds the application context, which can start an activity only in a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Throws ActivityNotFoundException if nothing on the device handles ACTION_VIEW for this URI.
    context.startActivity(intent)
}

fun PTHub.webViewFragment(url: String, vararg params: Pair<String, String?>): PTWebViewFragment {
    // Needs a no-argument primary constructor.
    val fragment = PTWebViewFragment::class.primaryConstructor!!.call()
    val localizedUrl = localizeUrl(url, *params)
    return fragment.withParams("URL" to localizedUrl)
}

fun PTHub.webViewRedirectFragment(url: String? = null, redirectUrl: String? = null): PTWebViewFragment {
    val fragment = PTWebViewRedirectionFragment::class.primaryConstructor!!.call()
    return fragment.withParams("URL" to url, REDIRECTION_URL to redirectUrl)
}
