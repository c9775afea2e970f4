/*
 * Builds event rows and turns them into engine events. toEvent formats the time with DateAdapter,
 * so the engine sees UTC timestamp strings. sdkEvent gives each new row a random UUID and the
 * current time, copies the page context at that moment, sets geo to null, and marks the row
 * unpublished and unprocessed.
 */
package com.welredor.android.event

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.engine.model.Event
import com.welredor.android.event.db.model.EventEntity
import java.util.Date
import java.util.UUID

internal fun EventEntity.toEvent(): Event = Event(name, properties, DateAdapter.toDateString(time), sessionId)

/**
 * An event that the SDK itself tracks for the user.
 */
internal fun sdkEvent(
    ids: SessionIds,
    name: String,
    properties: Map<String, Any?>?,
    clientContextProvider: ClientContextProviderImpl
) = EventEntity(
    id = UUID.randomUUID().toString(),
    userId = ids.userId,
    sessionId = ids.sessionId,
    name = name,
    properties = properties,
    time = Date(),
    url = clientContextProvider.url?.toString(),
    referrer = clientContextProvider.referrer?.toString(),
    title = clientContextProvider.title,
    userAgent = clientContextProvider.userAgent,
    geo = null,
    published = false,
    processed = false
)
