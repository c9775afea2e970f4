/*
 * Room row for the "errors" table: one recorded error with its user, URL, referrer and agent
 * context. Date columns are stored through DateConverter.
 */
package com.welredor.android.errorreporting.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.welredor.android.common.room.converters.DateConverter
import java.util.Date

/**
 * Leaving id at 0 lets Room assign a generated key on insert.
 */
@Entity(tableName = "errors")
@TypeConverters(DateConverter::class)
internal data class ErrorEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val time: Date,
    val published: Boolean,
    val userId: String?,
    val domain: String?,
    val url: String?,
    val referrer: String?,
    val errorMessage: String,
    val stackTrace: String?,
    val additionalDetails: String?,
    val userAgent: String
)
