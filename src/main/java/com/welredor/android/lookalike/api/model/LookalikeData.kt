/*
 * Holds the list of lookalike models read from one JSON object.
 */
package com.welredor.android.lookalike.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LookalikeData(
    val models: List<LookalikeModel>
)
