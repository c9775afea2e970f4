/*
 * Each project id gets its own private SharedPreferences file, so projects never share keys;
 * storing a null value removes the key.
 */
package com.welredor.android.common

import android.content.Context

/**
 * Keeps the project's values in its own SharedPreferences file.
 */
class RepositoryImpl(projectId: String, context: Context) : Repository {
    private val preferences = context.getSharedPreferences("welredor_$projectId", Context.MODE_PRIVATE)

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun store(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    override fun clear() {
        // commit writes synchronously, so the data is gone from disk when clear returns, while
        // store uses apply, which writes in the background.
        preferences.edit().clear().commit()
    }
}
