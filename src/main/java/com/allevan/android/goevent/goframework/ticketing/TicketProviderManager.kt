/*
 * Picks the tickets provider for the app: selectedProvider is fixed to Showclix, so getProvider
 * always builds a ShowclixTicketProvider from the given context.
 */
package com.allevan.android.goevent.goframework.ticketing

import android.content.Context

import com.allevan.android.goevent.goframework.provider.TicketsProvider
import com.allevan.android.goevent.goframework.showclix.ShowclixTicketProvider

object TicketProviderManager {

    enum class Providers { Showclix }

    private val selectedProvider = Providers.Showclix

    fun getProvider(context: Context): TicketsProvider {
        return when (selectedProvider) {
            Providers.Showclix -> ShowclixTicketProvider.from(context)
        }
    }
}
