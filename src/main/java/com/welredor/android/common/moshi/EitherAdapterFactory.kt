/*
 * Moshi factory that serialises arrow's Either as a JSON object with one key, "left" or "right".
 * create checks the requested type, gets adapters for both type arguments from the same Moshi
 * instance, and returns an anonymous adapter wrapped in nullSafe, so a JSON null reads as null and
 * a null value writes as null.
 */
package com.welredor.android.common.moshi

import arrow.core.Either
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Either as {"left": ...} or {"right": ...}.
 */
internal object EitherAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try its other factories, so annotated or unparameterised
        // Either types are not handled here.
        if (annotations.isNotEmpty() || !Either::class.java.isAssignableFrom(Types.getRawType(type)) ||
            type !is ParameterizedType
        ) return null
        val left = moshi.adapter<Any?>(type.actualTypeArguments[0])
        val right = moshi.adapter<Any?>(type.actualTypeArguments[1])
        return object : JsonAdapter<Either<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Either<Any?, Any?>? {
                // Keys are read in any order and unknown keys are skipped. If both keys appear,
                // the later one wins, and an object with neither, such as {}, reads as null.
                var result: Either<Any?, Any?>? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "left" -> result = Either.left(left.fromJson(reader))
                        "right" -> result = Either.right(right.fromJson(reader))
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                return result
            }

            override fun toJson(writer: JsonWriter, value: Either<Any?, Any?>?) {
                writer.beginObject()
                when (value) {
                    is Either.Left -> writer.name("left").also { left.toJson(writer, value.a) }
                    is Either.Right -> writer.name("right").also { right.toJson(writer, value.b) }
                    null -> Unit
                }
                writer.endObject()
            }
        }.nullSafe()
    }
}
