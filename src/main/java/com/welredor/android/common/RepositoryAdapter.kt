package com.welredor.android.common

import com.welredor.android.errorreporting.ErrorReporter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Stores values of one type in the [Repository] as JSON.
 */
internal class RepositoryAdapter<T>(
    private val repository: Repository,
    private val adapter: JsonAdapter<T>,
    private val errorReporter: ErrorReporter
) {
    fun store(key: String, value: T) {
        repository.store(key, adapter.toJson(value))
    }

    /**
     * A value that no longer parses is reported and read as missing.
     */
    fun get(key: String): T? = getRaw(key)?.let {
        try {
            adapter.fromJson(it)
        } catch (e: Exception) {
            errorReporter.report("Unable to read $key", e)
            null
        }
    }

    fun getRaw(key: String): String? = repository.get(key)
}

internal class RepositoryAdapterFactory(
    private val repository: Repository,
    private val moshi: Moshi,
    private val errorReporter: ErrorReporter
) {
    fun <T> adapter(type: Type): RepositoryAdapter<T> =
        RepositoryAdapter(repository, moshi.adapter<T>(type), errorReporter)
}
