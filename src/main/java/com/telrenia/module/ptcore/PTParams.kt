package com.telrenia.module.ptcore

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Adds the pairs to the fragment's arguments, keeping those already set (e.g. TEMPLATE_FETCHER).
 */
fun <T : Fragment> T.withParams(vararg params: Pair<String, Any?>): T = apply {
    arguments = (arguments ?: Bundle()).apply { putAll(bundleOf(*params)) }
}

@JvmName("withParamsOf")
fun <T : Fragment> withParams(fragment: T, vararg params: Pair<String, Any?>): T = fragment.withParams(*params)

fun Intent.withParams(vararg params: Pair<String, Any?>): Intent = putExtras(bundleOf(*params))
