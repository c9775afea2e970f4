/*
 * Queues events in a serialized PublishSubject and, while tracking() is subscribed, stores them
 * one at a time on the IO scheduler. For each event it takes the first session ids, geo
 * information and configuration, and copies the user id, session id and geo into the event. Events
 * passed to track while nothing subscribes to tracking() are dropped, because a PublishSubject
 * keeps no items.
 */
package com.welredor.android

import com.welredor.android.common.Logger
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.GeoInformationProvider
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.SessionIds
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.sdkEvent
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * Stores each tracked event ([trackedEvent]), in order, while [tracking] runs.
 */
internal class EventTrackerImpl(
    private val sessionIdProvider: SessionIdProvider,
    private val geoInformationProvider: GeoInformationProvider,
    private val eventDao: EventDao,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) {
    /**
     * toSerialized lets track be called from several threads at once.
     */
    private val pending = PublishSubject.create<EventEntity>().toSerialized()

    /**
     * concatMapCompletable keeps the order: each event is stored only after the previous one
     * finishes. onErrorComplete turns a failed event into completion, so a failure does not end
     * the stream.
     */
    fun tracking(): Completable = pending
        .observeOn(Schedulers.io())
        .concatMapCompletable { event ->
            Singles.zip(
                sessionIdProvider.sessionIdObservable().firstOrError(),
                geoInformationProvider.geoInformation(),
                configProvider.configuration.firstOrError()
            ).flatMapCompletable { (ids, geo, config) ->
                Completable.fromCallable {
                    // The ids from the zip replace the placeholder SessionIds("", "") set by
                    // trackedEvent, so that placeholder never reaches storage.
                    eventDao.insertEvents(
                        config.eventsCacheSizeLimit,
                        event.copy(userId = ids.userId, sessionId = ids.sessionId, geo = geo)
                    )
                    logger.v("Tracked event ${event.name}")
                }
            }.doOnError { errorReporter.report("Unable to store event ${event.name}", it) }
                .onErrorComplete()
        }

    /**
     * Returns at once; the storing happens inside tracking().
     */
    fun track(event: EventEntity) = pending.onNext(event)
}

/**
 * An event that the app tracks, with the time and page context of its track call.
 */
internal fun trackedEvent(eventName: String, properties: EventProperties?, clientContextProvider: ClientContextProviderImpl) =
    sdkEvent(SessionIds("", ""), eventName, properties?.properties, clientContextProvider)
