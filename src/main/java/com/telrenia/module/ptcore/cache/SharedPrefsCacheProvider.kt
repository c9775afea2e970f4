/*
 * Backs PTCacheProvider with one SharedPreferences file per namespace; each write is committed
 * synchronously, and missing keys read as an empty string, 0 or false.
 */
package com.telrenia.module.ptcore.cache

import android.annotation.SuppressLint
import android.content.Context

/**
 * Silences the lint check that prefers apply(); every store here calls commit(), which writes
 * before returning.
 */
@SuppressLint("ApplySharedPref")
class SharedPrefsCacheProvider @JvmOverloads constructor(context: Context, val namespace : String = "CACHE") : PTCacheProvider {
    private val prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE)    

    override suspend fun has(key: String) = prefs.contains(key)

    override suspend fun storeString(key: String, value: String?) {
        // A null value removes the key, so has() then returns false and getString returns an empty
        // string.
        prefs.edit().putString(key, value).commit()
    }

    override suspend fun getString(key: String): String = prefs.getString(key, "")!!

    override suspend fun storeInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).commit()
    }

    override suspend fun getInt(key: String): Int = prefs.getInt(key, 0)

    override suspend fun storeLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    override suspend fun getLong(key: String): Long = prefs.getLong(key, 0)

    override suspend fun storeBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).commit()
    }

    override suspend fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    override suspend fun reset() {
        // Clears only this namespace's file.
        prefs.edit().clear().commit()
    }
}
