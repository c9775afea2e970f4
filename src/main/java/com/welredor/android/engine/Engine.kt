/*
 * The engine contract joins query state, state tracking and scheduling with event processing, a
 * stream of segments by user, and close.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable
import io.reactivex.Scheduler

internal interface Engine : QueryStateProvider, EngineStateTracker, EngineScheduler {
    fun processEvents(events: List<Event>)
    fun querySegmentsObservable(): Observable<Pair<String, List<Int>>>
    fun close()
}

internal interface EngineScheduler {
    fun engineScheduler(): Scheduler
}

internal interface QueryStateProvider {
    val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>>
}

/**
 * Receives every call made into the script, by name, with its JSON arguments.
 */
interface EngineTracker {
    fun trackCall(name: String, args: Map<String, String>)
}

/**
 * Only the first 200 characters of the script go into the message, which keeps it short when the
 * script is large.
 */
internal class EngineExecutionThrowable(script: String, cause: Throwable) :
    Throwable("Error running ${script.take(200)}", cause)
