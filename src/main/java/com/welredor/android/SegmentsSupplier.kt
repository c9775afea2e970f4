/*
 * Each invocation wraps a QuerySegmentsAction, which reads this supplier's method, in a new
 * QueuedTriggerAction of the adapter's Welredor.
 */
package com.welredor.android

import com.welredor.android.internal.Method

internal class SegmentsSupplier(internal val adapter: TriggersProviderAdapter, internal val method: Method<List<Int>>) :
    () -> Welredor.QueuedTriggerAction {
    override fun invoke(): Welredor.QueuedTriggerAction {
        return adapter.welredor.QueuedTriggerAction(QuerySegmentsAction(this))
    }
}
