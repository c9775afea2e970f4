/*
 * Turns each entry of a parsed ticket response into a Ticket, keeping their order.
 */
package com.allevan.android.goevent.goframework.showclix.api

import com.allevan.android.goevent.goframework.ticketing.Ticket

/** Mapper from Showclix Json Response to tickets */
class ShowclixMapper {
    fun mapShowclixTicketResponseToTicket(response: ShowclixTicketResponse) : List<Ticket> {
        return response.tickets.map {
            // Only "true", in any case, gives true.
            Ticket(it.name, it.id, it.void.toBoolean())
        }
    }
}
