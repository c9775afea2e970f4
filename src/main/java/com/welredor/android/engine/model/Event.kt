package com.welredor.android.engine.model

internal data class Event(
    val name: String,
    val properties: Map<String, Any?>?,
    val time: String,
    val sessionId: String
)

/**
 * What the script knows about the user besides events. Null fields are left out of the JSON, so
 * an update changes only the fields it carries.
 */
internal data class Environment(
    val sessionId: String? = null,
    val segments: Map<String, Map<String, Boolean>>? = null,
    val userTraits: Map<String, Map<String, Map<String, Double>>>? = null
)
