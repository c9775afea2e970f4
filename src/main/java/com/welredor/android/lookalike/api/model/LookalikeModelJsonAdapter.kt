/*
 * Reads and writes a LookalikeModel as a JSON object with keys "id", "data_preference" and
 * "weights", all required and non-null. Both string fields share one String adapter, while weights
 * go through a map adapter from string keys to boxed doubles. Reading keeps each field in a
 * nullable local while scanning keys in any order. It builds the model only after the object
 * closes, throwing JsonDataException for any null or missing field.
 */
package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LookalikeModelJsonAdapter(moshi: Moshi) : JsonAdapter<LookalikeModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "data_preference", "weights")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * javaObjectType requests java.lang.Double, because a map value type must be a boxed class
     * rather than primitive double.
     */
    private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Double::class.javaObjectType), emptySet(), "weights")

    override fun toString(): String = "GeneratedJsonAdapter(LookalikeModel)"

    override fun fromJson(reader: JsonReader): LookalikeModel {
        reader.beginObject()
        var id: String? = null
        var dataPreference: String? = null
        var weights: Map<String, Double>? = null
        while (reader.hasNext()) {
            // Indexes follow the options order: 0 is id, 1 is data_preference, 2 is weights. -1
            // means an unrecognized key, whose name and value are both skipped.
            when (reader.selectName(options)) {
                // A key that appears twice keeps its last value. {"id":null} throws here, before
                // the missing-field checks run.
                0 -> id = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'id' was null at ${reader.path}")
                // The error names the Kotlin property dataPreference, while the JSON key is
                // data_preference.
                1 -> dataPreference = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'dataPreference' was null at ${reader.path}")
                2 -> weights = mapOfStringDoubleAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'weights' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":"a","weights":{}} reaches here with dataPreference still null and
        // throws the required-property error. An empty weights map is accepted.
        return LookalikeModel(
                id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
                dataPreference = dataPreference ?:
                        throw JsonDataException("Required property 'dataPreference' missing at ${reader.path}"),
                weights = weights ?: throw JsonDataException("Required property 'weights' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LookalikeModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are always written in the fixed order id, data_preference, weights, whatever order
        // they were read in.
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("data_preference")
        stringAdapter.toJson(writer, value.dataPreference)
        writer.name("weights")
        mapOfStringDoubleAdapter.toJson(writer, value.weights)
        writer.endObject()
    }
}
