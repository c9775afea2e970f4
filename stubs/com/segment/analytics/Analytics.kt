// Stand-in for Segment's Android analytics (com.segment.analytics.android:analytics, not served): queues the
// track, screen and identify messages with the current user id and traits; flush moves the queue to sent, reset
// forgets the user. One client per application, as Analytics.with gives it.
package com.segment.analytics

import android.content.Context

class Analytics private constructor(val context: Context, val writeKey: String) {
    class Message(val type: String, val name: String?, val userId: String?, val properties: Map<String, Any?>)

    var userId: String? = null
        private set
    val traits = LinkedHashMap<String, Any?>()
    val queue = mutableListOf<Message>()
    val sent = mutableListOf<Message>()

    fun track(event: String, properties: Map<String, Any?>) {
        queue.add(Message("track", event, userId, properties))
    }

    fun screen(name: String?) {
        queue.add(Message("screen", name, userId, emptyMap()))
    }

    fun identify(userId: String?, traits: Map<String, Any?>) {
        if (userId != null) this.userId = userId
        this.traits.putAll(traits)
        queue.add(Message("identify", null, this.userId, HashMap(this.traits)))
    }

    fun flush() {
        sent.addAll(queue)
        queue.clear()
    }

    fun reset() {
        userId = null
        traits.clear()
    }

    companion object {
        private var instance: Analytics? = null

        /** One client per application and write key. */
        @JvmStatic
        @Synchronized
        fun with(context: Context, writeKey: String): Analytics {
            val app = context.applicationContext
            instance?.let { if (it.context === app && it.writeKey == writeKey) return it }
            return Analytics(app, writeKey).also { instance = it }
        }
    }
}
