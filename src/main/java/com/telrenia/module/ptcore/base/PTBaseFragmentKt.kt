package com.telrenia.module.ptcore.base

/**
 * Argument key for the parcelable IJsonConfigFetcher read by getConfiguredViewModel.
 */
const val TEMPLATE_FETCHER = "TEMPLATE_FETCHER"
