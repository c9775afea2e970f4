/*
 * Top-level shape of the tickets reply: a list of ticket entries.
 */
package com.allevan.android.goevent.goframework.showclix.api

data class ShowclixTicketResponse(
    val tickets: List<ShowclixTicket>
)
