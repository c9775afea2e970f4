/*
 * Each invocation wraps a QueryReactionsAction, which reads this supplier's name and method, in a
 * new QueuedTriggerAction of the adapter's Welredor.
 */
package com.welredor.android

import com.welredor.android.internal.Method

internal class ReactionsSupplier(
    internal val adapter: TriggersProviderAdapter,
    internal val name: String,
    internal val method: Method<List<Int>>
) : () -> Welredor.QueuedTriggerAction {
    override fun invoke(): Welredor.QueuedTriggerAction {
        return adapter.welredor.QueuedTriggerAction(QueryReactionsAction(this))
    }
}
