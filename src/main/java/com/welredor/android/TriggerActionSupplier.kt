/*
 * Each invocation wraps a TriggerActionQuery, which reads this supplier's trigger id and method,
 * in a new QueuedTriggerAction of the adapter's Welredor.
 */
package com.welredor.android

import com.welredor.android.internal.Method

internal class TriggerActionSupplier(
    internal val adapter: TriggersProviderAdapter,
    internal val triggerId: Int,
    internal val method: Method<Any?>
) : () -> Welredor.QueuedTriggerAction {

    override fun invoke(): Welredor.QueuedTriggerAction {
        return adapter.welredor.QueuedTriggerAction(TriggerActionQuery(this))
    }
}
