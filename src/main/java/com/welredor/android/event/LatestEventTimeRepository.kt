/*
 * Stores one user's latest event time under a single key, so storing for another user replaces it.
 */
package com.welredor.android.event

import com.welredor.android.common.RepositoryAdapter
import java.util.Date

internal interface LatestEventTimeRepository {
    fun setLatestEventTime(userId: String, time: Date?)
    fun latestEventTime(userId: String): Date?
}

/**
 * The time of the newest event fetched from the API, kept for one user.
 */
internal class LatestEventTimeRepositoryImpl(
    private val adapter: RepositoryAdapter<Pair<String, Date>>
) : LatestEventTimeRepository {
    override fun setLatestEventTime(userId: String, time: Date?) {
        // A null time leaves the stored value untouched.
        if (time != null) adapter.store(KEY, userId to time)
    }

    /**
     * Another user's stored time reads as null, e.g. stored for u1 and asked for u2.
     */
    override fun latestEventTime(userId: String): Date? = adapter.get(KEY)?.takeIf { it.first == userId }?.second

    companion object {
        private const val KEY = "latestEventTime"
    }
}
