/*
 * Asks the Welredor triggers provider for the TriggerAction of the supplier's trigger id and
 * method.
 */
package com.welredor.android

internal class TriggerActionQuery(private val supplier: TriggerActionSupplier) : () -> TriggerAction {
    override fun invoke(): TriggerAction {
        return supplier.adapter.welredor.triggersProviderImpl
            .triggerAction(supplier.triggerId, supplier.method)
    }
}
