package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Untyped values (Any): whole numbers are read back as Int or Long instead of Double, so ids and
 * counts keep their type through the engine and the repository.
 */
internal object ObjectAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || type != Any::class.java) return null
        val delegate = moshi.nextAdapter<Any?>(this, type, annotations)
        return object : JsonAdapter<Any?>() {
            override fun fromJson(reader: JsonReader): Any? = whole(reader.readJsonValue())

            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
        }
    }

    private fun whole(value: Any?): Any? = when (value) {
        is Double -> when {
            value != Math.floor(value) || value.isInfinite() -> value
            value >= Int.MIN_VALUE && value <= Int.MAX_VALUE -> value.toInt()
            else -> value.toLong()
        }
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map { whole(it) }
        else -> value
    }
}
