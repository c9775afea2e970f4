/*
 * Source of a template's JSON text; Parcelable so a fetcher can be placed in Android bundles.
 */
package com.telrenia.module.ptcore.api.templates.fetchers

import android.os.Parcelable

interface IJsonConfigFetcher : Parcelable {
    suspend fun fetchConfig():String
}
