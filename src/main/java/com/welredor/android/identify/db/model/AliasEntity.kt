package com.welredor.android.identify.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.welredor.android.common.room.converters.MapConverter

/**
 * Room table "aliases": one identity per tag. published: sent to the identify API, which answers
 * the welredorId; propertiesStale: properties not yet sent for that welredorId.
 */
@Entity(tableName = "aliases")
@TypeConverters(MapConverter::class)
internal data class AliasEntity(
    @PrimaryKey
    val tag: String,
    val identity: String,
    val welredorId: String,
    val properties: Map<String, Any?>,
    val published: Boolean,
    val propertiesStale: Boolean
)

internal data class AliasInfo(val tag: String, val identity: String)
