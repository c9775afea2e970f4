/*
 * Room converters that store a Date as epoch milliseconds and back, mapping null to null.
 */
package com.welredor.android.common.room.converters

import androidx.room.TypeConverter
import java.util.Date

internal class DateConverter {
    @TypeConverter
    fun toDate(time: Long?): Date? = time?.let { Date(it) }

    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time
}
