/*
 * Creates a PTFormFragment through PTHub, building it by reflection from its no-argument primary
 * constructor and passing it to withParams along with the form and cache namespace.
 */
package com.telrenia.module.formmodule

import android.os.Bundle
import com.telrenia.module.formmodule.form.PTFormFragment
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.withParams
import kotlin.reflect.full.primaryConstructor

fun PTHub.formFragment(
    form: PTForm? = null,
    templateFetcher: IJsonConfigFetcher? = null,
    cacheNamespace: String? = null
): PTFormFragment {
    return withParams(
        PTFormFragment::class.primaryConstructor!!.call().apply {
            // Without a fetcher the arguments are left untouched; otherwise they become a new
            // Bundle holding only TEMPLATE_FETCHER.
            templateFetcher?.let {
                arguments = Bundle().apply {
                    putParcelable(
                        "TEMPLATE_FETCHER", it
                    )
                }
            }
        },
        "FORM" to form, "CACHE_NAMESPC" to cacheNamespace
    )
}
