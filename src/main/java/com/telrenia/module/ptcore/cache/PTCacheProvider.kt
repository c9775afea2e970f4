/*
 * Defines a suspending key-value cache for strings, ints, longs and booleans, with a presence
 * check and a reset that clears every stored entry.
 */
package com.telrenia.module.ptcore.cache

interface PTCacheProvider {

    suspend fun has(key: String): Boolean

    suspend fun storeString(key: String, value: String?)
    suspend fun getString(key: String): String

    suspend fun storeInt(key: String, value: Int)
    suspend fun getInt(key: String): Int

    suspend fun storeLong(key: String, value: Long)
    suspend fun getLong(key: String): Long

    suspend fun storeBoolean(key: String, value: Boolean)
    suspend fun getBoolean(key: String): Boolean

    suspend fun reset()
}
