/*
 * Builds a scan-to-win fragment from the hub. When a template fetcher is given, it is stored as a
 * parcelable "TEMPLATE_FETCHER" argument. withParams then attaches the scan app id under
 * EXTRA_SCAN_TO_WIN_APP_ID, which the fragment's onCreate reads back.
 */
package com.telrenia.module.scantowin

import android.os.Bundle
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.withParams
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

fun PTHub.scanToWinFragment(
    scanAppId: String,
    templateFetcher: IJsonConfigFetcher? = null
): PTScanToWinFragment = PTScanToWinFragment().also { fragment ->
    templateFetcher?.let {
        fragment.arguments =
            Bundle().apply { putParcelable("TEMPLATE_FETCHER", it) }
    }
}.withParams(
    EXTRA_SCAN_TO_WIN_APP_ID to scanAppId
)
