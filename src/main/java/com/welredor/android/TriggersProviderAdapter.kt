/*
 * Implements TriggersProvider by delegating each of its four calls to
 * welredor.triggersProviderImpl. The arguments pass through unchanged. Every call is wrapped
 * twice: the outer metricTracker.trackApiCall records it under its own ApiFunction value, and the
 * inner block hands the real call to welredor.QueuedTriggerAction as a lambda rather than making
 * it directly. The returned TriggerAction is whatever trackApiCall yields from that block, and the
 * adapter keeps no state beyond the Welredor reference.
 */
package com.welredor.android

import com.welredor.android.internal.Method
import com.welredor.android.metrics.ApiFunction

internal class TriggersProviderAdapter(internal val welredor: Welredor) : TriggersProvider {
    override fun queryReactions(reaction: String, callback: Method<List<Int>>): TriggerAction {
        return welredor.metricTracker.trackApiCall(ApiFunction.QUERY_REACTIONS) {
            welredor.QueuedTriggerAction {
                welredor.triggersProviderImpl.queryReactions(reaction, callback)
            }
        }
    }

    override fun querySegments(callback: Method<List<Int>>): TriggerAction {
        return welredor.metricTracker.trackApiCall(ApiFunction.QUERY_SEGMENTS) {
            welredor.QueuedTriggerAction {
                welredor.triggersProviderImpl.querySegments(callback)
            }
        }
    }

    /**
     * T is not constrained here; it is passed through as-is to triggersProviderImpl.triggerAction.
     */
    override fun <T : Any?> triggerAction(queryId: Int, callback: Method<T>): TriggerAction {
        return welredor.metricTracker.trackApiCall(ApiFunction.TRIGGER_ACTION) {
            welredor.QueuedTriggerAction {
                welredor.triggersProviderImpl.triggerAction(queryId, callback)
            }
        }
    }

    override fun triggerActionMap(queryId: Int, callback: Method<Map<String, Any?>?>): TriggerAction {
        return welredor.metricTracker.trackApiCall(ApiFunction.TRIGGER_ACTION_MAP) {
            welredor.QueuedTriggerAction {
                welredor.triggersProviderImpl.triggerActionMap(queryId, callback)
            }
        }
    }
}
