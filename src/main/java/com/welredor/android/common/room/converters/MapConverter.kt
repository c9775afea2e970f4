/*
 * Room converters that store property maps as JSON text and read them back, mapping null to null.
 */
package com.welredor.android.common.room.converters

import androidx.room.TypeConverter
import com.welredor.android.common.moshi.ObjectAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Property maps stored as JSON text.
 */
@JvmSuppressWildcards
internal class MapConverter {
    /**
     * ObjectAdapterFactory makes whole numbers read back as Int or Long rather than Double, so a
     * stored count of 3 returns as 3, not 3.0.
     */
    private val adapter = Moshi.Builder().add(ObjectAdapterFactory).build().adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    @TypeConverter
    fun toMap(json: String?): Map<String, Any?>? = json?.let { adapter.fromJson(it) }

    @TypeConverter
    fun fromMap(map: Map<String, Any?>?): String? = map?.let { adapter.toJson(it) }
}
