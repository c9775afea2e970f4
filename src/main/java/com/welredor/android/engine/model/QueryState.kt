package com.welredor.android.engine.model

import com.squareup.moshi.JsonClass

/**
 * The engine's state of one query. result["matched"] tells whether the user matches it and
 * result["value"] is its value; activations lists, by provider, the third-party traits that
 * activated it.
 */
@JsonClass(generateAdapter = true)
data class QueryState(
    val id: String,
    val tags: List<String>,
    val checksum: String,
    val state: Map<String, Any>,
    val result: Map<String, Any>,
    val activations: Map<String, List<String>>
)

internal fun QueryState.isMatched(): Boolean = result["matched"] == true

/**
 * The ids of the matched queries tagged "segment".
 */
internal fun Map<String, QueryState>.segments(): List<Int> =
    values.filter { "segment" in it.tags && it.isMatched() }.mapNotNull { it.id.toIntOrNull() }.sorted()
