/*
 * Extension helpers for the hub module. They cover building a remote template fetcher from a URL
 * string, refreshing tags in the background into the store, blank checks and lenient Uri parsing,
 * and web view fragments resolved against a localized base URL. The tag fetch is the only
 * asynchronous helper: it works on the IO dispatcher and hands its result to the main thread.
 */
package com.telrenia

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.modules.store.SetCustomValue
import com.allevan.android.goevent.modules.store.StoreManager
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptwebview.PTWebViewFragment
import com.telrenia.module.ptwebview.webViewRedirectFragment as hubWebViewRedirectFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl

fun String?.asUrlFetcher(): IJsonConfigFetcher? {
    // Null or empty input yields no fetcher, and any other string is resolved by GOWebServiceUtils
    // first.
    if (this.isNullOrEmpty()) return null
    return PTRemoteTemplateFetcher(GOWebServiceUtils.resolve(this))
}

fun fetchTags(refresh: Boolean) {
    // Fire-and-forget: the caller gets nothing back and cannot wait for or cancel the fetch.
    GlobalScope.launch(Dispatchers.IO) {
        val api: PTApi = PTCore.core.getApiForEvent()
        val tags: List<String> = api.getTags(refresh)
        if (tags.isNotEmpty()) {
            // Example: ["vip", "", "Press"] becomes ["VIP", "PRESS"], stored as the JSON text
            // ["VIP","PRESS"]; toUpperCase follows the default locale.
            val prepareTagList = tags.filter { it.isNotEmpty() }
                .map { it.toUpperCase() }

            val key = GOTextManager.from(PTCore.core.context).getString(813808)
            val value = Gson().toJson(prepareTagList)
            val data: SetCustomValue = SetCustomValue(key, value)

            verbose("tags equal " + value)
            // The dispatch is posted to the main looper, so the store is updated on the main
            // thread rather than on the IO thread.
            Handler(Looper.getMainLooper()).post { StoreManager.from(PTCore.core.context).store.dispatch(data) }
        }
    }
}

/**
 * True when the string has at least one non-whitespace character.
 */
fun String.isRegistered(): Boolean = !isBlank()

fun String.toUri(): Uri? =
    try {
        Uri.parse(this)
    } catch (e: Exception) {
        warn(e, "Failed to parse Uri: $this")
        null
    }

// The module's path is taken relative to the registration page (text 100012), whose site serves the device-id pages.
fun PTHub.webViewRedirectFragment(moduleType: PTGOWebViewModule, redirectUrl: String? = null): PTWebViewFragment =
    hubWebViewRedirectFragment(HttpUrl.get(GOTextManager.from(context).getString(100012)).resolve(moduleType.urlPath).toString(), redirectUrl)
