/*
 * Loads a user's events from the API, leaves out the ones already stored on the device, and passes
 * them to the engine together with third-party, lookalike, segment and configuration data when the
 * signed-in user changes. A session change for the same user only updates the engine's session.
 * fetchEventsForExistingUser calls the API at most once an hour per user, using a stored (userId,
 * time) pair that fetch writes only after a successful call. fetch turns API failures into an
 * empty list.
 */
package com.welredor.android.event

import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.EngineScheduler
import com.welredor.android.engine.EngineStateTracker
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.lookalike.LookalikeDataProvider
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.ThirdPartyDataProcessor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.util.Date

/**
 * Fetches the user's events that the API knows (tracked on any device) for the engine, and
 * restarts the engine's session when the user or the session changes.
 */
@Suppress("LongParameterList")
internal class EventFetcher(
    private val sessionIdProvider: SessionIdProvider,
    private val eventDao: EventDao,
    private val eventApi: EventApi,
    private val latestRefreshRepository: RepositoryAdapter<Pair<String, Long>>,
    private val latestEventTimeRepository: LatestEventTimeRepository,
    private val configProvider: ConfigProvider,
    private val lookalikeDataProvider: LookalikeDataProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val segmentEventProcessor: SegmentEventProcessor,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val currentTimeProvider: () -> Long
) {
    /**
     * cached: events the engine has already seen (persistCachedEvents: they come from the API and
     * are to be stored); unprocessed: events from the API that the engine has not seen.
     */
    data class UserEvents(
        val cached: List<EventEntity>,
        val unprocessed: List<EventEntity>,
        val persistCachedEvents: Boolean,
        val latestFetchedEventTime: Date?
    )

    /**
     * buffer(2, 1) pairs each distinct SessionIds value with the one before it, and the filter
     * drops the trailing one-element buffer, so the first value on its own triggers nothing.
     * concatMapCompletable handles changes one at a time, so a user switch finishes before the
     * next change is applied.
     */
    fun monitor(engine: EngineStateTracker, scheduler: EngineScheduler): Completable =
        sessionIdProvider.sessionIdObservable()
            .distinctUntilChanged()
            .buffer(2, 1)
            .filter { it.size == 2 }
            .concatMapCompletable { (previous, current) ->
                if (previous.userId == current.userId) {
                    // Same user: only the session id changes, and it is applied on the engine's
                    // scheduler.
                    Completable.fromAction { engine.updateSession(current.userId, current.sessionId) }
                        .subscribeOn(scheduler.engineScheduler())
                } else {
                    // New user: the fetched events, third-party data, lookalike data and
                    // configuration are all awaited, and only the first value of each stream is
                    // used.
                    Singles.zip(
                        fetchEventsForNewUser(current.userId, true),
                        thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError(),
                        lookalikeDataProvider.lookalikeData().firstOrError(),
                        configProvider.configuration.firstOrError()
                    ) { events, thirdParty, lookalike, config -> Triple(events, thirdParty to lookalike, config) }
                        .observeOn(scheduler.engineScheduler())
                        .doOnSuccess { (events, data, config) ->
                            eventDao.insertEvents(config.eventsCacheSizeLimit, *events.cached.toTypedArray())
                            // latestFetchedEventTime, which is null when the API returned nothing,
                            // becomes the starting point for later incremental fetches in
                            // fetchEventsForExistingUser.
                            latestEventTimeRepository.setLatestEventTime(current.userId, events.latestFetchedEventTime)
                            // Order matters here: the segment processor is reset for the user and
                            // fed the cached events before its state is read with blockingFirst in
                            // the updateUser arguments below.
                            segmentEventProcessor.initialiseWithUser(current.userId, emptyMap())
                            segmentEventProcessor.processEvents(current.userId, events.cached.asSequence())
                            engine.updateUser(
                                userId = current.userId,
                                sessionId = current.sessionId,
                                cachedEvents = events.cached.map { it.toEvent() },
                                thirdParty = data.first,
                                segments = segmentEventProcessor.segmentStateObservable().blockingFirst().second,
                                lookalike = data.second,
                                maxCachedEvents = config.eventsCacheSizeLimit
                            )
                        }
                        .ignoreElement()
                }
            }

    /**
     * Asks the API for all of the user's events, with no since date, and keeps the ones the device
     * lacks. All of them count as cached and are to be persisted. latestFetchedEventTime is the
     * newest of them, or null when none came back.
     */
    fun fetchEventsForNewUser(userId: String, force: Boolean): Single<UserEvents> =
        knownEventIds(userId).flatMap { known -> fetch(userId, null, known) }
            .map { UserEvents(it, emptyList(), true, it.maxOfOrNull { event -> event.time }) }

    /**
     * The API is asked only for events after the latest one fetched, and not again within
     * [REFRESH_INTERVAL_MS] unless [force] is set.
     */
    fun fetchEventsForExistingUser(userId: String, force: Boolean): Single<UserEvents> =
        Singles.zip(eventDao.processedEventsForUser(userId), knownEventIds(userId)).flatMap { (cached, known) ->
            val latest = latestEventTimeRepository.latestEventTime(userId)
            // Only a refresh stamp for this same user counts. A stamp left by another user gives
            // null, so the first refresh after a user switch always calls the API.
            val refreshed = latestRefreshRepository.get(KEY_LATEST_REFRESH)?.takeIf { it.first == userId }?.second
            // Example: a stamp of 10,000,000 and a current time of 11,800,000 differ by 1,800,000
            // ms, which is under 3,600,000, so the API is skipped and only the locally processed
            // events are returned.
            if (!force && refreshed != null && currentTimeProvider() - refreshed < REFRESH_INTERVAL_MS) {
                Single.just(UserEvents(cached, emptyList(), false, latest))
            } else {
                // The newest time is the maximum of the fetched times and the stored latest. If
                // nothing is fetched and T was stored, the result stays T; if both are empty, it
                // is null.
                fetch(userId, latest, known).map { fetched ->
                    UserEvents(cached, fetched, false, (fetched.map { it.time } + listOfNotNull(latest)).maxOrNull())
                }
            }
        }

    /**
     * Collects the ids of every stored event of the user, processed or not, so duplicates can be
     * removed from API responses.
     */
    private fun knownEventIds(userId: String): Single<Set<String>> =
        Singles.zip(eventDao.processedEventsForUser(userId), eventDao.unprocessedEvents(userId).firstOrError())
            .map { (processed, unprocessed) -> (processed + unprocessed).map { it.id }.toSet() }

    /**
     * Fetched events are marked published and processed and sorted oldest first. The refresh stamp
     * is stored only on success, because doOnSuccess runs before onErrorReturn.
     */
    private fun fetch(userId: String, since: Date?, known: Set<String>): Single<List<EventEntity>> =
        eventApi.events(userId, since?.let { DateAdapter.toDateString(it) })
            .compose(networkErrorHandler.retryWhenConnected<List<EventEntity>>())
            .map { events ->
                events.filter { it.id !in known }.map { it.copy(published = true, processed = true) }.sortedBy { it.time }
            }
            .doOnSuccess { latestRefreshRepository.store(KEY_LATEST_REFRESH, userId to currentTimeProvider()) }
            .onErrorReturn {
                // A failure that reaches this point is logged and becomes an empty list, so a user
                // switch or refresh still completes with the local data.
                logger.e("Unable to fetch the user's events", it)
                emptyList()
            }

    companion object {
        private const val KEY_LATEST_REFRESH = "latestEventRefresh"
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val REFRESH_INTERVAL_MS = 60 * 60 * 1000L
    }
}
