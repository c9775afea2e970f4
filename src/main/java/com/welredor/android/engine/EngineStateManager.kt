/*
 * Drives the lifecycle of a script engine: it waits briefly for user aliases to be registered,
 * creates the engine and seeds it with the script, stored query states, user events, third party
 * data, lookalike data and segments. It then runs long-lived streams that forward and persist
 * query states, react to script changes and push later data changes into the engine. Query states
 * are kept in one repository entry as a user ID paired with a map, and that entry is read back on
 * the next start and on every script change. Engine mutations are moved onto the engine's own
 * scheduler, and storage work runs on the IO scheduler.
 */
package com.welredor.android.engine

import arrow.core.None
import arrow.core.Some
import arrow.core.Tuple4
import arrow.core.Tuple7
import arrow.core.Tuple9
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.printDeveloperMessageOnError
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.EventFetcher
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.LatestEventTimeRepository
import com.welredor.android.event.SegmentEventProcessor
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.DefaultAliasProvider
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasInfo
import com.welredor.android.identity.AliasProvider
import com.welredor.android.lookalike.LookalikeDataProvider
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.thirdparty.ThirdPartyDataEventProcessor
import com.welredor.android.thirdparty.ThirdPartyDataProcessor
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Implements QueryStateProvider by republishing engine query states through the injected
 * BehaviorSubject, so subscribers get the latest pair even if they arrive after the engine emitted
 * it.
 */
@Suppress("LongParameterList")
internal class EngineStateManager(
    private val moshi: Moshi,
    private val queryStatesSubject: BehaviorSubject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: ScriptProvider,
    private val configProvider: ConfigProvider,
    private val eventFetcher: EventFetcher,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: SegmentEventProcessor,
    private val lookalikeProvider: LookalikeDataProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataProcessor,
    private val thirdPartyDataEventProcessor: ThirdPartyDataEventProcessor,
    private val eventDao: EventDao,
    private val aliasDao: AliasDao,
    private val aliasProviders: List<AliasProvider>,
    private val defaultAliasProvider: DefaultAliasProvider,
    private val repository: RepositoryAdapter<Pair<String, Map<String, QueryState>>>,
    private val latestFetchedEventTimeRepository: LatestEventTimeRepository,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricTracker,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineTracker: EngineTracker?
) : QueryStateProvider {

    /**
     * Hides the subject so consumers can only observe; forwardQueryStates is the only code here
     * that pushes into it.
     */
    override val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    /**
     * Completes once every alias tag is present and no aliases are left unsent, or after five
     * seconds, whichever comes first; any error or timeout is turned into completion, so run never
     * fails or stalls at this step.
     */
    private fun waitForAliases(): Completable {
        // With an empty aliasProviders list, all returns true, so this check passes for any alias
        // list.
        fun hasAllAliases(alias: List<AliasInfo>): Boolean {
            return aliasProviders.all { provider ->
                alias.any { it.tag == provider.tag }
            }
        }

        fun hasDefaultAlias(alias: List<AliasInfo>): Boolean {
            // Without a default identity there is nothing to wait for, so the check passes.
            if (!defaultAliasProvider.hasIdentity()) {
                return true
            }

            return alias.any { it.tag == defaultAliasProvider.tag }
        }

        // Keeps reading alias lists until one satisfies both checks, then waits separately until
        // the unsent alias list is empty; the single timeout covers both waits together.
        return aliasDao.aliases()
            // have we registered your aliases with each providers?
            // if you have no aliases or default alias, we just continue
            .filter { hasAllAliases(it) && hasDefaultAlias(it) }
            .firstOrError()
            .ignoreElement()
            .andThen(Completable.defer { aliasDao.unsentAliases().filter { it.isEmpty() }.firstOrError().ignoreElement() })
            .timeout(5000L, TimeUnit.MILLISECONDS)
            .onErrorComplete()
    }

    /**
     * Entry point: the returned Completable is the whole engine session and stays active as long
     * as the merged streams below do.
     */
    fun run(): Completable {
        return waitForAliases()
            .andThen(
                // Create the engine while third party data is processed
                Observable.merge(
                    createEngine().toObservable(),
                    thirdPartyDataProcessor.process().toObservable()
                )
                    .doOnNext { logger.v("Created engine...") }
                    // Initialize engine with all data from third party data, lookalike data, segment data and segments from query
                    // states
                    .compose(initializeEngine())
                    .doOnNext { logger.v("Initialized engine...") }
                    .flatMapCompletable { (engine, thirdPartyDataMap, lookalikeData, segmentPair) ->
                        Completable.defer {
                            // Defer delays the repository read for third party processing until
                            // subscription, after initializeEngine has stored the states for the
                            // current user. mergeArray runs all streams at once and completes only
                            // when each of them completes; an error from any of them ends the
                            // whole session.
                            Completable.mergeArray(
                                // Forward query states to the query states subject
                                forwardQueryStates(engine),

                                // Look for any script updates and handle them
                                handleScriptChanges(engine, engine),

                                // Observe all query states from engine and store
                                persistQueryStates(engine),

                                // Monitor events with the engine
                                eventFetcher.monitor(engine, engine),

                                // Process events with the engine
                                eventProcessor.process(engine, engine, engine),

                                // Process segment events with the engine
                                segmentEventProcessor.process(engine),

                                // Process third party data events with the stored segments
                                thirdPartyDataEventProcessor.process(
                                    repository.get(KEY_RAW_QUERY_STATES)
                                        .toOption()
                                        .map { (segmentAlias, queryStates) ->
                                            segmentAlias to queryStates.segments()
                                        }.getOrElse { "" to emptyList() },
                                    engine
                                ),

                                // observe all updates to 3rd party data / lookalike data / segment data
                                observeEngineUpdates(engine, engine, thirdPartyDataMap, lookalikeData, segmentPair)
                            )
                        }
                    }
            )
    }

    /**
     * Turns each created engine into an initialised engine plus the third party, lookalike and
     * segment values it was seeded with, so observeEngineUpdates can ignore those same values
     * later.
     */
    @Suppress("ComplexMethod")
    private fun initializeEngine(): ObservableTransformer<Engine, Tuple4<Engine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> {
        // flatMapSingle means an engine is only emitted downstream once its whole initialisation
        // Single succeeds.
        return ObservableTransformer<Engine, Tuple4<Engine, Map<String, List<String>>, LookalikeData, Pair<String, Set<String>>>> { engines ->
            engines.flatMapSingle { engine ->
                // Fetch current session ID
                sessionIdProvider.sessionIdObservable().firstOrError()
                    .flatMap { userIdAndSessionId ->
                        val previousStateAndEventPairSingle = loadQueryStates(userIdAndSessionId.userId)
                            .doOnSuccess { (previousQueryStates, userEvents) ->
                                segmentEventProcessor.initialiseWithUser(userIdAndSessionId.userId, previousQueryStates)
                                // Cached events are fed to the segment processor before
                                // unprocessed ones, and only after it has been initialised with
                                // this user's previous query states.
                                segmentEventProcessor.processEvents(
                                    userIdAndSessionId.userId,
                                    userEvents.cached.plus(userEvents.unprocessed).asSequence()
                                )
                            }
                            // grab all the segments
                            .flatMap { (previousQueryStates, userEvents) ->
                                segmentEventProcessor.segmentStateObservable().firstOrError().map {
                                    // Reads the segment state only after the events above were
                                    // processed, so the segments reflect those events.
                                    Triple(previousQueryStates, userEvents, it) // pair of user id and set of segments
                                }
                            }

                        // Fetch the current script
                        val scriptSingle = scriptProvider.script
                            .firstOrError()
                            .printDeveloperMessageOnError(logger, "fetching script")

                        // Fetch any 3rd party data
                        val thirdPartyDataSingle = thirdPartyDataProcessor.thirdPartyDataObservable()
                            .firstOrError()

                        // Fetch any lookalike data
                        val lookalikeDataSingle = lookalikeProvider.lookalikeData()
                            .firstOrError()

                        // Any status other than NOT_CONNECTED counts as online for the
                        // initialisation metric.
                        val networkStatusSingle = networkConnectivityProvider.observable
                            .firstOrError()
                            .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }

                        // The configured limit is passed both to the engine as its maximum cached
                        // events and to eventDao when events are stored.
                        val eventCacheSizeLimitSingle = configProvider.configuration
                            .firstOrError()
                            .map { it.eventsCacheSizeLimit }

                        // Wait for all our data
                        Singles
                            .zip(
                                scriptSingle,
                                previousStateAndEventPairSingle,
                                thirdPartyDataSingle,
                                lookalikeDataSingle,
                                networkStatusSingle,
                                eventCacheSizeLimitSingle
                            ) { script, (previousQueryStates, userEvents, segmentPair), thirdPartyData, lookalikeData, networkStatus, eventCacheSizeLimit ->
                                Tuple9(
                                    script,
                                    userIdAndSessionId,
                                    previousQueryStates,
                                    userEvents,
                                    thirdPartyData,
                                    lookalikeData,
                                    segmentPair,
                                    networkStatus,
                                    eventCacheSizeLimit
                                )
                            }
                            .observeOn(engine.engineScheduler())
                            // Update engine
                            .doOnSuccess { (script, currentIds, previousQueryStates, userEvents, thirdPartyData, lookalikeData, segmentPair, networkStatus, eventCacheSizeLimit) ->
                                metricTracker.trackTime(
                                    {
                                        // Runs on the engine scheduler because of the observeOn
                                        // above; trackTime wraps the call and the second lambda
                                        // builds the initialisation time metric from its result.
                                        engine.updateScript(
                                            userId = currentIds.userId,
                                            sessionId = currentIds.sessionId,
                                            script = script,
                                            queryState = previousQueryStates,
                                            cachedEvents = userEvents.cached.map { it.toEvent() },
                                            unprocessedEvents = userEvents.unprocessed.map { it.toEvent() },
                                            thirdParty = thirdPartyData,
                                            segments = segmentPair.second,
                                            lookalike = lookalikeData,
                                            maxCachedEvents = eventCacheSizeLimit
                                        )
                                    }, { Metric.initialisationTime(it) }
                                )

                                metricTracker.trackMemory()
                                metricTracker.trackMetric(Metric.initialisation(networkStatus))

                                // Reports the size of whatever query states are stored now, which
                                // for a new user is the empty map written by loadQueryStates.
                                trackQueryStateSize()

                                // Store the fetched events
                                if (userEvents.persistCachedEvents) {
                                    // Cached events are written back only when the fetch result
                                    // asks for it; the unprocessed events below are always stored.
                                    eventDao.insertEvents(eventCacheSizeLimit, *userEvents.cached.toTypedArray())
                                }

                                eventDao.insertEvents(eventCacheSizeLimit, *userEvents.unprocessed.toTypedArray())

                                // Recorded per user ID after the events are stored, using the time
                                // carried in the fetch result.
                                latestFetchedEventTimeRepository.setLatestEventTime(currentIds.userId, userEvents.latestFetchedEventTime)
                            }
                            // Switcheroo thread back to normal scheduler which avoids engine operations
                            .observeOn(Schedulers.io())
                            // We only care about these pieces of data later
                            .map { (_, _, _, _, thirdPartyData, lookalikeData, segmentPair) ->
                                Tuple4(engine, thirdPartyData, lookalikeData, segmentPair)
                            }
                    }
            }
        }
    }

    /**
     * Writes every query state emission to storage on the IO scheduler and then reports the new
     * stored size; the stored value is what loadQueryStates and handleScriptChanges read back.
     */
    private fun persistQueryStates(engine: QueryStateProvider): Completable {
        return engine.queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext {
                repository.store(KEY_RAW_QUERY_STATES, it)
                trackQueryStateSize()
            }
            .ignoreElements()
    }

    /**
     * Measures the length of the raw stored string rather than re-serialising the map; a missing
     * entry is reported as 0, and a stored string of 1200 characters reports 1200.
     */
    private fun trackQueryStateSize() {
        val queryStatesJson = repository.getRaw(KEY_RAW_QUERY_STATES)
        metricTracker.trackMetric(Metric.queryStateSizeTotalInBytes(queryStatesJson?.length ?: 0))
    }

    /**
     * Builds the engine per subscription through the top-level createEngine factory and registers
     * close as the disposer for that resource.
     */
    private fun createEngine(): Single<Engine> {
        return Single.using(
            { createEngine(moshi, errorReporter, logger, engineTracker) },
            { Single.just(it) },
            { it.close() }
        )
    }

    /**
     * Returns previous query states only when the stored pair belongs to the given user; otherwise
     * the states start empty.
     */
    private fun loadQueryStates(userId: String): Single<Pair<Map<String, QueryState>, EventFetcher.UserEvents>> {
        val currentUserQueryStates = repository.get(KEY_RAW_QUERY_STATES)
            .toOption()
            .filter { it.first == userId }

        // Example: stored ("u1", states) with userId "u2" filters to None, so ("u2", empty map)
        // overwrites the entry and events are fetched as for a new user.
        return if (currentUserQueryStates is None) {
            // Different user or no query states
            repository.store(KEY_RAW_QUERY_STATES, userId to emptyMap<String, QueryState>())
            // The stored entry is overwritten when this method is called, not when the returned
            // Single is subscribed.
            eventFetcher.fetchEventsForNewUser(userId, false)
                .map { emptyMap<String, QueryState>() to it }
        } else {
            // Same user
            val queryStates = (currentUserQueryStates as Some).t.second

            // The Some cast is safe here because the Option was just checked to be non-empty.
            eventFetcher.fetchEventsForExistingUser(userId, false)
                .map { queryStates to it }
        }
    }

    /**
     * Pushes later changes of third party, lookalike or segment data into the engine. The seed
     * triple holds the values used at initialisation; distinctUntilChanged drops a first combined
     * value equal to it, and skip(1) drops the seed itself. So only values that differ from what
     * the engine already has reach updateData. combineLatest emits nothing until each of the three
     * sources has emitted once.
     */
    private fun observeEngineUpdates(
        engine: EngineStateTracker,
        scheduler: EngineScheduler,
        thirdPartyDataMap: Map<String, List<String>>,
        lookalikeData: LookalikeData,
        segmentPair: Pair<String, Set<String>>
    ): Completable = Observables.combineLatest(
        thirdPartyDataProcessor.thirdPartyDataObservable(),
        lookalikeProvider.lookalikeData(),
        segmentEventProcessor.segmentStateObservable()
    )
        .startWith(
            Triple(thirdPartyDataMap, lookalikeData, segmentPair)
        )
        .distinctUntilChanged()
        .skip(1)
        .observeOn(scheduler.engineScheduler())
        .doOnNext { (thirdPartyData, lookalikeData, segmentPair) ->
            engine.updateData(segmentPair.first, thirdPartyData, lookalikeData, segmentPair.second)
        }
        .ignoreElements()

    /**
     * Relays each engine emission into the shared subject on the IO scheduler, so subscribers of
     * queryStatesObservable are not called on the engine scheduler.
     */
    private fun forwardQueryStates(engine: QueryStateProvider): Completable {
        return engine.queryStatesObservable
            .observeOn(Schedulers.io())
            .doOnNext { queryStatesSubject.onNext(it) }
            .ignoreElements()
    }

    /**
     * Reloads the engine whenever a new script arrives after the first one, which initializeEngine
     * already applied. switchMapSingle drops the data gathering for a script that is replaced
     * before its data is ready. The reload uses the processed events stored for the user as cached
     * events and passes no unprocessed events.
     */
    private fun handleScriptChanges(engine: EngineStateTracker, scheduler: EngineScheduler): Completable {
        return scriptProvider.script

            // Skip current value if there is one
            .skip(1)

            // Dispose current engine update and update the engine with the new script
            .switchMapSingle { script ->
                val sessionIdAndEventSingle = sessionIdProvider.sessionIdObservable()
                    .firstOrError()
                    .flatMap { userIdAndSessionId ->
                        eventDao.processedEventsForUser(userIdAndSessionId.userId)
                            .map { it.map { eventDto -> eventDto.toEvent() } }
                            .map { userIdAndSessionId to it }
                    }

                // Fetch any 3rd party data
                val thirdPartyDataSingle = thirdPartyDataProcessor.thirdPartyDataObservable()
                    .firstOrError()

                // Fetch any lookalike data
                val lookalikeDataSingle = lookalikeProvider.lookalikeData()
                    .firstOrError()

                // Determine if the network is currently available or not
                val networkStatusSingle = networkConnectivityProvider.observable
                    .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    .firstOrError()

                // Takes the first configuration value, so a config change alone does not reload
                // the engine; only a new script does.
                val eventCacheSizeLimitSingle = configProvider.configuration
                    .map { it.eventsCacheSizeLimit }
                    .firstOrError()

                // Combines the per-script data, so that each script is applied together with the
                // session, events and provider values read for it.
                Singles.zip(
                    sessionIdAndEventSingle,
                    thirdPartyDataSingle,
                    lookalikeDataSingle,
                    networkStatusSingle,
                    eventCacheSizeLimitSingle,
                    { (currentIds, events), thirdPartyData, lookalikeData, networkStatus, eventCacheSizeLimit ->
                        Tuple7(script, currentIds, events, thirdPartyData, lookalikeData, networkStatus, eventCacheSizeLimit)
                    }
                )
            }
            .observeOn(scheduler.engineScheduler())

            // Update engine
            .doOnNext { (script, currentIds, events, thirdPartyData, lookalikeData, networkStatus, eventCacheSizeLimit) ->
                metricTracker.trackTime(
                    {
                        // Stored query states are reused only if they belong to the current user;
                        // otherwise the engine starts from an empty map.
                        val previousQueryStates = repository.get(KEY_RAW_QUERY_STATES)
                            .toOption()
                            .filter { states -> states.first == currentIds.userId }
                            .map { states -> states.second }
                            .getOrElse { emptyMap() }

                        // blockingFirst runs on the engine scheduler and holds it until the
                        // segment processor has a value; segments stored for a different user are
                        // replaced by an empty set.
                        val segmentPair = segmentEventProcessor.segmentStateObservable()
                            .blockingFirst()
                            .toOption()
                            .filter { states -> states.first == currentIds.userId }
                            .map { states -> states.second }
                            .getOrElse { emptySet() }

                        // Called on the engine scheduler from the observeOn above, like the
                        // initial updateScript call in initializeEngine.
                        engine.updateScript(
                            userId = currentIds.userId,
                            sessionId = currentIds.sessionId,
                            script = script,
                            queryState = previousQueryStates,
                            cachedEvents = events,
                            unprocessedEvents = emptyList(),
                            thirdParty = thirdPartyData,
                            segments = segmentPair,
                            lookalike = lookalikeData,
                            maxCachedEvents = eventCacheSizeLimit
                        )
                    }, { Metric.initialisationTime(it) }
                )

                // Records the same initialisation metric and memory sample as the first start, so
                // each script reload is reported like an initialisation.
                metricTracker.trackMetric(Metric.initialisation(networkStatus))
                metricTracker.trackMemory()
            }
            .ignoreElements()
    }

    /**
     * Maps a stored event row to the engine's Event, formatting its time with
     * DateAdapter.toDateString.
     */
    private fun EventEntity.toEvent(): Event =
        Event(
            name,
            properties,
            DateAdapter.toDateString(time),
            sessionId
        )

    companion object {
        // The single repository key for the (user ID, query states) pair. It is written by
        // persistQueryStates and loadQueryStates and read by run, trackQueryStateSize and
        // handleScriptChanges.
        private const val KEY_RAW_QUERY_STATES = "queryStates"
    }
}
