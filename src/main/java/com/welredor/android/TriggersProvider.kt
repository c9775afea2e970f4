/*
 * Lets the app register callbacks for reactions, segments and query results; each returns a
 * TriggerAction whose close ends that callback.
 */
package com.welredor.android

import com.welredor.android.internal.Method

interface TriggersProvider {
    fun queryReactions(reaction: String, callback: Method<List<Int>>): TriggerAction
    fun querySegments(callback: Method<List<Int>>): TriggerAction
    fun <T : Any?> triggerAction(queryId: Int, callback: Method<T>): TriggerAction
    fun triggerActionMap(queryId: Int, callback: Method<Map<String, Any?>?>): TriggerAction
}

/**
 * A running query callback; close() stops it.
 */
interface TriggerAction {
    fun close()
}
