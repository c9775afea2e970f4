/*
 * Hands the engine each stored event not yet marked processed for the user named by the query
 * states. When that user changes, it switches to the new user's DAO query. Lists arrive on the
 * engine scheduler, and each non-empty remainder is processed, remembered, marked processed,
 * counted and logged.
 */
package com.welredor.android.event

import com.welredor.android.common.Logger
import com.welredor.android.engine.Engine
import com.welredor.android.engine.EngineScheduler
import com.welredor.android.engine.QueryStateProvider
import com.welredor.android.event.db.EventDao
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable

/**
 * Gives the engine each stored event of its current user that it has not seen, once, in order.
 */
internal class EventProcessor(
    private val sessionIdProvider: SessionIdProvider,
    private val metricTracker: MetricTracker,
    private val eventDao: EventDao,
    private val logger: Logger
) {
    fun process(engine: Engine, queryStateProvider: QueryStateProvider, scheduler: EngineScheduler): Completable {
        // Ids given to the engine in this subscription only; a second call of process starts with
        // an empty set.
        val seen = mutableSetOf<String>()
        return queryStateProvider.queryStatesObservable
            .map { it.first }
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST)
            .switchMap { userId -> eventDao.unprocessedEvents(userId) }
            .observeOn(scheduler.engineScheduler())
            .map { events -> events.filter { it.id !in seen } }
            .filter { it.isNotEmpty() }
            .doOnNext { events ->
                engine.processEvents(events.map { it.toEvent() })
                // The Flowable may re-emit rows before setProcessed shows in the table, so
                // remembered ids keep an event from reaching the engine twice.
                seen.addAll(events.map { it.id })
                // Marking comes after the engine call, so an exception from processEvents leaves
                // these rows unprocessed.
                eventDao.setProcessed(events.map { it.id })
                metricTracker.trackMetric(Metric.eventsProcessed(events.size))
                logger.v("Processed ${events.size} events")
            }
            .ignoreElements()
    }
}
