/*
 * A named numeric measurement, built through factory functions that fix each name.
 */
package com.welredor.android.metrics

internal data class Metric(val name: String, val value: Long) {
    companion object {
        fun initialisationTime(ms: Long) = Metric("initialisationTime", ms)
        /**
         * Counts one, under a name that tells online from offline starts.
         */
        fun initialisation(online: Boolean) = Metric(if (online) "initialisationOnline" else "initialisationOffline", 1)
        fun queryStateSizeTotalInBytes(bytes: Int) = Metric("queryStateSizeTotalInBytes", bytes.toLong())
        fun memoryInBytes(bytes: Long) = Metric("memoryInBytes", bytes)
        fun eventsProcessed(count: Int) = Metric("eventsProcessed", count.toLong())
        fun eventsPublished(count: Int) = Metric("eventsPublished", count.toLong())
    }
}
