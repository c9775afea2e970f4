package com.allevan.android.goevent.goframework.ticketing

/**
 * Ticket, coming from [com.allevan.android.goevent.goframework.provider.TicketsProvider]
 */
data class Ticket(var eventName: String, var qrCode: String?, var void: Boolean)
