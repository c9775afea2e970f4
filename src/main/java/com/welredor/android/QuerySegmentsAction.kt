/*
 * Queries segments from the Welredor triggers provider with the supplier's method, returning its
 * TriggerAction.
 */
package com.welredor.android

internal class QuerySegmentsAction(private val supplier: SegmentsSupplier) : () -> TriggerAction {
    override fun invoke(): TriggerAction {
        return supplier.adapter.welredor.triggersProviderImpl.querySegments(supplier.method)
    }
}
