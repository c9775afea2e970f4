/*
 * Creates a badge fragment for the hub, attaches an optional template fetcher as an argument and
 * tags the fragment with its badge id.
 */
package com.telrenia.module.ptbadges

import android.os.Bundle

import com.telrenia.module.ptbadges.ui.ptbadge.PTBadgeFragment
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.withParams

import kotlin.reflect.full.primaryConstructor

fun PTHub.badgeFragment(badgeId: String, templateFetcher: IJsonConfigFetcher? = null): PTBadgeFragment {
    // The fragment is built through its primary constructor by reflection
    return PTBadgeFragment::class.primaryConstructor!!.call().apply {
        // Without a fetcher the arguments Bundle is left unset, and putParcelable needs the
        // fetcher to be Parcelable.
        if (templateFetcher != null) {
            arguments = Bundle().apply {
                putParcelable("TEMPLATE_FETCHER", templateFetcher)
            }
        }
    }.withParams(
        "data.badgeId" to badgeId
    )
}
