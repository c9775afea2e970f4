/*
 * Queries reactions from the Welredor triggers provider using the supplier's name and method,
 * returning the resulting TriggerAction.
 */
package com.welredor.android

internal class QueryReactionsAction(private val supplier: ReactionsSupplier) : () -> TriggerAction {

    override fun invoke(): TriggerAction {
        return supplier.adapter.welredor.triggersProviderImpl
            .queryReactions(supplier.name, supplier.method)
    }
}
