/*
 * One ticket as parsed from JSON; void stays text until mapped.
 */
package com.allevan.android.goevent.goframework.showclix.api

data class ShowclixTicket(
    val name: String,
    val id: String,
    val void: String
)
