/*
 * Converts QueryState to and from a JSON object with the six keys id, tags, checksum, state,
 * result and activations, passing each value to a nested Moshi adapter built once in the
 * constructor. Reading stores each known key in a nullable local and skips any other key. Only
 * after the object closes does it check that all six were seen and build QueryState. Writing emits
 * the same six keys in a fixed order, so output that fromJson reads back yields the same fields.
 */
package com.welredor.android.engine.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class QueryStateJsonAdapter(moshi: Moshi) : JsonAdapter<QueryState>() {
    /**
     * The position of each name here is the branch number in fromJson's when. Reordering this list
     * without renumbering those branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "tags", "checksum", "state", "result", "activations")

    /**
     * Shared by id and checksum, since both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "tags"
    )

    /**
     * One adapter serves both state and result, whose values are arbitrary JSON read into Any.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(),
        "state"
    )

    private val mapOfStringListOfStringAdapter: JsonAdapter<Map<String, List<String>>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java, String::class.java,
                Types.newParameterizedType(List::class.java, String::class.java)
            ),
            emptySet(),
            "activations"
        )

    /**
     * A key given twice keeps its last value, because each branch simply reassigns its local. An
     * explicit JSON null for a known key fails at once, while an absent key fails only in the
     * checks after endObject.
     */
    override fun fromJson(reader: JsonReader): QueryState {
        var id: String? = null
        var tags: List<String>? = null
        var checksum: String? = null
        var state: Map<String, Any>? = null
        var result: Map<String, Any>? = null
        var activations: Map<String, List<String>>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index into options, or -1 for a name not listed
            // there.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'id' was null at ${reader.path}"
                )
                1 -> tags = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'tags' was null at ${reader.path}"
                )
                2 -> checksum = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'checksum' was null at ${reader.path}"
                )
                3 -> state = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'state' was null at ${reader.path}"
                )
                4 -> result = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'result' was null at ${reader.path}"
                )
                5 -> activations =
                    mapOfStringListOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'activations' was null at ${reader.path}"
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Each elvis-throw also smart-casts its local to non-null, which lets the constructor call
        // below compile. For example, {"id":"a"} passes this line and fails on tags.
        id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}")
        tags ?: throw JsonDataException("Required property 'tags' missing at ${reader.path}")
        checksum ?: throw JsonDataException("Required property 'checksum' missing at ${reader.path}")
        state ?: throw JsonDataException("Required property 'state' missing at ${reader.path}")
        result ?: throw JsonDataException("Required property 'result' missing at ${reader.path}")
        activations ?: throw JsonDataException("Required property 'activations' missing at ${reader.path}")

        return QueryState(id, tags, checksum, state, result, activations)
    }

    /**
     * Properties are written unconditionally in the order of options, so every output carries all
     * six keys.
     */
    override fun toJson(writer: JsonWriter, value: QueryState?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.name("checksum")
        stringAdapter.toJson(writer, value.checksum)
        writer.name("state")
        mapOfStringAnyAdapter.toJson(writer, value.state)
        writer.name("result")
        mapOfStringAnyAdapter.toJson(writer, value.result)
        writer.name("activations")
        mapOfStringListOfStringAdapter.toJson(writer, value.activations)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(QueryState)"
}
