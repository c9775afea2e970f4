package com.allevan.android.goevent.goframework.provider

import com.allevan.android.goevent.goframework.ticketing.Ticket

/**
 * A source of the signed-in account's tickets.
 */
interface TicketsProvider {
    fun getTickets(completion: (List<Ticket>) -> Unit)
    fun clearLocalTickets()
}
