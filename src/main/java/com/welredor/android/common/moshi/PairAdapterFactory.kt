/*
 * Moshi factory that writes Kotlin's Pair as an object with "first" and "second" keys, each
 * encoded by the adapter for its own type argument, and reads such objects back. nullSafe maps a
 * JSON null to a null Pair.
 */
package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Pair as {"first": ..., "second": ...}.
 */
internal object PairAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Only parameterised Pair types without annotations are handled; any other type returns
        // null, so Moshi moves on to the next factory.
        if (annotations.isNotEmpty() || Types.getRawType(type) != Pair::class.java || type !is ParameterizedType) return null
        val first = moshi.adapter<Any?>(type.actualTypeArguments[0])
        val second = moshi.adapter<Any?>(type.actualTypeArguments[1])
        return object : JsonAdapter<Pair<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
                // A missing key leaves its side null and unknown keys are skipped, so
                // {"first":"a"} reads as ("a", null).
                var a: Any? = null
                var b: Any? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "first" -> a = first.fromJson(reader)
                        "second" -> b = second.fromJson(reader)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                return a to b
            }

            override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
                writer.beginObject()
                // Both keys are always written; for example, ("a", 1) becomes
                // {"first":"a","second":1}.
                writer.name("first")
                first.toJson(writer, value?.first)
                writer.name("second")
                second.toJson(writer, value?.second)
                writer.endObject()
            }
        }.nullSafe()
    }
}
