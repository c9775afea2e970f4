/*
 * Keeps a stored flag per photo file in the "photo" cache provider, keyed by canonical path so
 * different paths to one file share it.
 */
package com.telrenia.module.fancammodule.support

import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.cache.PTCacheProvider
import java.io.File

internal class PhotoStorage {

    private val cacheProvider: PTCacheProvider =
        PTCore.core.cacheFactory.getCacheProvider("photo")

    suspend fun hasPhoto(photoFile: File): Boolean {
        // A file that was never marked reports false instead of reading a missing key.
        if (!cacheProvider.has(photoFile.canonicalPath)) return false
        return cacheProvider.getBoolean(photoFile.canonicalPath)
    }

    suspend fun markPhotoAsStored(photoFile: File, isStored: Boolean) {
        cacheProvider.storeBoolean(photoFile.canonicalPath, isStored)
    }
}
