package com.welredor.android.common

/**
 * A per-project store of strings by key.
 */
interface Repository {
    fun get(key: String): String?
    fun store(key: String, value: String?)
    fun clear()
}
