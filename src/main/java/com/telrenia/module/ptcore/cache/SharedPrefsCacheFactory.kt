/*
 * A PTCacheFactory that makes SharedPrefsCacheProvider instances. The default provider is built
 * once, and each getCacheProvider call builds a new one for the name.
 */
package com.telrenia.module.ptcore.cache

import android.content.Context

class SharedPrefsCacheFactory(private val context: Context) : PTCacheFactory {
    override val defaultCacheProvider: PTCacheProvider = SharedPrefsCacheProvider(context)
    override fun getCacheProvider(name: String): PTCacheProvider = SharedPrefsCacheProvider(context, name)
}
