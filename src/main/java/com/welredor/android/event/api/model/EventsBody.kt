/*
 * Request body for one publish call, holding a batch of events.
 */
package com.welredor.android.event.api.model

import com.welredor.android.event.db.model.EventEntity

internal data class EventsBody(val events: List<EventEntity>)
