/*
 * Receives engine state in four kinds of update: data only, full script, new session and new user,
 * each keyed by userId.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.lookalike.api.model.LookalikeData

internal interface EngineStateTracker {
    fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    )

    /**
     * Takes the most inputs of the four, including prior query state, both cached and unprocessed
     * events, and maxCachedEvents.
     */
    fun updateScript(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, QueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    )

    fun updateSession(
        userId: String,
        sessionId: String
    )

    /**
     * Takes cached events plus third-party, segment and lookalike data, but no script and no query
     * state.
     */
    fun updateUser(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    )
}
