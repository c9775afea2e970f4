package com.welredor.android

/**
 * The properties sent with an event.
 */
class EventProperties(val properties: Map<String, Any>) {
    companion object {
        @JvmStatic
        fun from(vararg properties: Pair<String, Any>): EventProperties = EventProperties(properties.toMap())
    }
}
