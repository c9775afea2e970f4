/*
 * Parses the JSON text from a config fetcher into an instance of the given class with Gson, doing
 * both fetch and parse on the IO dispatcher.
 */
package com.telrenia.module.ptcore.api.templates

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class PTTemplateLoader<out T>(private val type: Class<T>,
                               private val configFetcher: IJsonConfigFetcher): IPTTemplateLoader<T> {
    /**
     * With UPPER_CAMEL_CASE, a field named eventName is read from the JSON key EventName.
     */
    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()

    override suspend fun load(): T = withContext(Dispatchers.IO){
        gson.fromJson(configFetcher.fetchConfig(), type)
    }
}
