/*
 * Converts a LookalikeData to and from a JSON object with one required "models" array, handing
 * each element to whatever adapter Moshi supplies for LookalikeModel. Reading takes keys in any
 * order, skips unknown ones, and rejects a null or absent "models". Writing refuses a null value
 * outright.
 */
package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LookalikeDataJsonAdapter(moshi: Moshi) : JsonAdapter<LookalikeData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("models")

    private val listOfLookalikeModelAdapter: JsonAdapter<List<LookalikeModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, LookalikeModel::class.java),
            emptySet(), "models")

    override fun toString(): String = "GeneratedJsonAdapter(LookalikeData)"

    override fun fromJson(reader: JsonReader): LookalikeData {
        reader.beginObject()
        var models: List<LookalikeModel>? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, 0 for "models", or -1 for any other
            // key.
            when (reader.selectName(options)) {
                // A repeated "models" key overwrites the earlier list, so the last one wins.
                0 -> models = listOfLookalikeModelAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'models' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The missing-property check runs only after endObject, so the error reports the path
        // after the object is closed.
        reader.endObject()
        return LookalikeData(
                models = models ?: throw JsonDataException("Required property 'models' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LookalikeData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("models")
        listOfLookalikeModelAdapter.toJson(writer, value.models)
        writer.endObject()
    }
}
