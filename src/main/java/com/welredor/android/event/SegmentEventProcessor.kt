/*
 * Holds the current user's segment set in a behaviour subject. The set is seeded from query
 * states, replayed from stored segment events, then replaced by each set the engine emits. When
 * the engine's set differs from the one held for that user, the state is updated first. The
 * difference is then written as enter and exit events, stamped with current session ids.
 */
package com.welredor.android.event

import com.welredor.android.common.Logger
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.engine.Engine
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal interface SegmentEventProcessor {
    fun initialiseWithUser(userId: String, queryStates: Map<String, QueryState>)
    fun processEvents(userId: String, events: Sequence<EventEntity>)
    fun segmentStateObservable(): Observable<Pair<String, Set<String>>>
    fun process(engine: Engine): Completable
}

/**
 * Keeps the user's first-party segments: those of the stored query states, changed by the
 * segment events of the user's history, then those that the engine computes. Each change that the
 * engine makes is stored as a segment_enter or segment_exit event, so that it reaches the API.
 */
internal class SegmentEventProcessorImpl(
    private val eventDao: EventDao,
    private val sessionIdProvider: SessionIdProvider,
    private val clientContextProvider: ClientContextProviderImpl,
    private val configProvider: ConfigProvider,
    private val logger: Logger
) : SegmentEventProcessor {
    /**
     * Holds the latest user id and segment set; new subscribers get the last pair at once.
     */
    private val state = BehaviorSubject.create<Pair<String, Set<String>>>()

    override fun initialiseWithUser(userId: String, queryStates: Map<String, QueryState>) {
        state.onNext(userId to queryStates.segments().map { it.toString() }.toSet())
    }

    override fun processEvents(userId: String, events: Sequence<EventEntity>) {
        // Starts from the held set only when it belongs to the same user, otherwise from an empty
        // set.
        val segments = state.value?.takeIf { it.first == userId }?.second.orEmpty().toMutableSet()
        events.forEach { event ->
            val segment = event.properties?.get(SEGMENT)?.toString() ?: return@forEach
            // Events without a segment property are skipped and other names change nothing; later
            // events win, e.g. enter A then exit A leaves A out.
            when (event.name) {
                SEGMENT_ENTER -> segments.add(segment)
                SEGMENT_EXIT -> segments.remove(segment)
            }
        }
        state.onNext(userId to segments)
    }

    override fun segmentStateObservable(): Observable<Pair<String, Set<String>>> = state.hide()

    override fun process(engine: Engine): Completable = engine.querySegmentsObservable()
        .concatMapCompletable { (userId, list) ->
            val segments = list.map { it.toString() }.toSet()
            // A held set for another user counts as empty, so every engine segment then counts as
            // entered.
            val previous = state.value?.takeIf { it.first == userId }?.second.orEmpty()
            // An unchanged set stores no events and emits no new state.
            if (segments == previous) return@concatMapCompletable Completable.complete()
            // The state is emitted before the events are stored, and concatMap waits for both
            // before taking the next engine value.
            Completable.concatArray(
                Completable.fromAction { state.onNext(userId to segments) },
                storeSegmentEvents(userId, segments - previous, previous - segments)
            )
        }

    private fun storeSegmentEvents(userId: String, entered: Set<String>, exited: Set<String>): Completable =
        Completable.defer {
            if (entered.isEmpty() && exited.isEmpty()) return@defer Completable.complete()
            // Takes the first pair of session ids and configuration; if the session by then
            // belongs to another user, nothing is stored.
            Observable.combineLatest(sessionIdProvider.sessionIdObservable(), configProvider.configuration) { ids, config -> ids to config }
                .firstOrError()
                .doOnSuccess { (ids, config) ->
                    if (ids.userId != userId) return@doOnSuccess
                    val events = entered.map { sdkEvent(ids, SEGMENT_ENTER, mapOf(SEGMENT to it), clientContextProvider) } +
                        exited.map { sdkEvent(ids, SEGMENT_EXIT, mapOf(SEGMENT to it), clientContextProvider) }
                    // Inserts enter events then exit events in one transaction, trimming this
                    // user's rows to the cache limit.
                    eventDao.insertEvents(config.eventsCacheSizeLimit, *events.toTypedArray())
                    logger.v("Segments entered $entered, exited $exited")
                }
                .ignoreElement()
        }

    companion object {
        const val SEGMENT_ENTER = "segment_enter"
        const val SEGMENT_EXIT = "segment_exit"
        private const val SEGMENT = "segment"
    }
}
