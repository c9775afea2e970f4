/*
 * Creates the check-in fragment for the hub with its module id, display duration and
 * tap-to-dismiss flag, and passes any given template fetcher along in the fragment's arguments.
 */
package com.telrenia.module.ptcheckin

import android.os.Bundle

import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.withParams

import kotlin.reflect.full.primaryConstructor

fun PTHub.checkInFragment(
  platformModuleId: String,
  displayDuration: Long,
  allowTapToDismiss: Boolean = false,
  templateFetcher: IJsonConfigFetcher? = null,
) =
  PTCheckInFragment::class.primaryConstructor!!.call().apply {
      // The fetcher is stored as a Parcelable under TEMPLATE_FETCHER; without a fetcher, no bundle
      // is set here.
      templateFetcher?.let { fetcher ->
          val bundle = Bundle()
          bundle.putParcelable("TEMPLATE_FETCHER", fetcher)
          arguments = bundle
      }
  }
    .withParams(
        "module_id" to platformModuleId,
        "dur" to displayDuration,
        "tap2Dismiss" to allowTapToDismiss,
    )
