/*
 * Moshi adapter that writes and reads a Date as a UTC timestamp with milliseconds.
 */
package com.welredor.android.common.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as ISO 8601 strings in UTC with milliseconds.
 */
internal object DateAdapter {
    /**
     * A new formatter is built per call because SimpleDateFormat is not thread-safe; for example,
     * epoch 0 formats as 1970-01-01T00:00:00.000Z.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }

    @ToJson
    fun toDateString(date: Date): String = format().format(date)

    @FromJson
    fun fromDateString(date: String): Date = format().parse(date) ?: Date(0)
}
