package com.welredor.android.event.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.welredor.android.common.room.converters.DateConverter
import com.welredor.android.common.room.converters.MapConverter
import java.util.Date

/**
 * Room table "events": tracked events and the user's events fetched from the API. published: sent
 * to the API (or fetched from it); processed: given to the engine.
 */
@Entity(tableName = "events")
@TypeConverters(DateConverter::class, MapConverter::class)
internal data class EventEntity(
    @PrimaryKey
    val id: String,
    val userId: String,
    val sessionId: String,
    val name: String,
    val properties: Map<String, Any?>?,
    val time: Date,
    val url: String?,
    val referrer: String?,
    val title: String?,
    val userAgent: String?,
    val geo: Map<String, Any?>?,
    val published: Boolean,
    val processed: Boolean
)
