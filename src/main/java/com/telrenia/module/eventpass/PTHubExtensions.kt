/*
 * Hub extensions that build event pass fragments. The container is made through reflection on its
 * primary constructor. The pass and scanner fragments are made directly. The template fetcher is
 * carried under TEMPLATE_FETCHER.
 */
package com.telrenia.module.eventpass

import android.os.Bundle
import com.telrenia.module.eventpass.pass.PTPassFragment
import com.telrenia.module.eventpass.scanner.PTScannerFragment
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.base.TEMPLATE_FETCHER
import com.telrenia.module.ptcore.withParams
import kotlin.reflect.full.primaryConstructor

/**
 * Arguments are an empty bundle when no fetcher is given.
 */
fun PTHub.eventPassFragment(templateFetcher: IJsonConfigFetcher? = null) =
	PTEventPassFragment::class.primaryConstructor!!.call().let {
		if (null == templateFetcher)
			it.also { it.arguments = Bundle() }
		else
			it.also {
				it.arguments = Bundle().also {
					it.putParcelable(TEMPLATE_FETCHER, templateFetcher)
				}
			}
	}

/**
 * Sets the caller's Bundle as the arguments. PTEventPassFragment passes its own arguments, so the
 * fetcher reaches the pass.
 */
fun PTHub.passFragment(args: Bundle?) =
    PTPassFragment().also {
        it.arguments = args
    }

fun PTHub.scannerFragment(args: Bundle?) =
    PTScannerFragment().also {
        it.arguments = args
    }

fun PTHub.eventPassFragment( templateFetcher: IJsonConfigFetcher? = null, openScanner: Boolean = false) : PTEventPassFragment
{
    // A null fetcher leaves arguments unset before withParams receives the fragment and the
    // OPEN_SCANNER pair.
    return withParams(PTEventPassFragment::class.primaryConstructor!!.call().let {
        if (null == templateFetcher )
            it
        else
            it.also {
                it.arguments = Bundle().also {
                    it.putParcelable(TEMPLATE_FETCHER,templateFetcher)
                }
            }
    }, OPEN_SCANNER to openScanner)
}
