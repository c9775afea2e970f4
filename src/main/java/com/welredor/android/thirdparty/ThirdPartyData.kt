/*
 * Fetches third-party traits for the user's aliases and records segment changes as events. The
 * processor reads the configuration once and, if the feature is on, watches the alias table. For
 * each new non-empty alias map it asks the provider. The provider answers from its stored copy
 * when the aliases match; otherwise it calls the API with the session's user id, retries through
 * the network error handler and stores the answer. The processor republishes the latest answer
 * through a BehaviorSubject. The event processor separately compares the engine's segment lists
 * with a stored list and writes an event for each change.
 */
package com.welredor.android.thirdparty

import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.Engine
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.sdkEvent
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.ThirdPartyDataBody
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * Asks the API for the third-party traits of a set of aliases; the answer for the last set asked
 * is kept, and given again for the same set.
 */
internal class ThirdPartyDataProviderImpl(
    private val api: ThirdPartyDataApi,
    private val sessionIdProvider: SessionIdProvider,
    private val adapter: RepositoryAdapter<Pair<Map<String, String>, Map<String, List<String>>>>,
    private val networkErrorHandler: NetworkErrorHandler
) {
    fun thirdPartyData(aliases: Map<String, String>): Single<Map<String, List<String>>> {
        // Only one alias map is stored, under KEY. A hit needs an equal map, with the same tags
        // and identities, so any change falls through to the API and its answer then overwrites
        // the stored pair.
        adapter.get(KEY)?.takeIf { it.first == aliases }?.let { return Single.just(it.second) }
        // Takes the session's user id once. The stored pair is written only after a successful
        // answer, so a failure leaves the old entry in place.
        return sessionIdProvider.sessionIdObservable().firstOrError()
            .flatMap { api.thirdPartyData(ThirdPartyDataBody(it.userId, aliases)) }
            .compose(networkErrorHandler.retryWhenConnected<Map<String, List<String>>>())
            .doOnSuccess { adapter.store(KEY, aliases to it) }
    }

    companion object {
        private const val KEY = "thirdPartyData"
    }
}

internal interface ThirdPartyDataProcessor {
    fun process(): Completable
    fun thirdPartyDataObservable(): Observable<Map<String, List<String>>>
}

/**
 * When the configuration enables third-party data, fetches it for the user's aliases each time they
 * change; until then the data is empty.
 */
internal class ThirdPartyDataProcessorImpl(
    private val config: ConfigProvider,
    private val thirdPartyProvider: ThirdPartyDataProviderImpl,
    private val eventProcessor: ThirdPartyDataEventProcessor,
    private val aliasDao: AliasDao,
    private val logger: Logger
) : ThirdPartyDataProcessor {
    /**
     * Starts with an empty map, so subscribers get a value at once, before any fetch and also when
     * the feature is disabled.
     */
    private val data = BehaviorSubject.createDefault<Map<String, List<String>>>(emptyMap())

    /**
     * The configuration is read only once. If third-party data is disabled at that moment, the
     * Completable finishes at once and later changes to the flag are not seen.
     */
    override fun process(): Completable = config.configuration.firstOrError().flatMapCompletable { configuration ->
        if (!configuration.thirdPartyDataEnabled) return@flatMapCompletable Completable.complete()
        // Aliases become a tag-to-identity map, and associate keeps the last identity when two
        // aliases share a tag. Empty maps are skipped, and switchMapSingle drops a pending fetch
        // once newer aliases arrive.
        aliasDao.aliases()
            .map { aliases -> aliases.associate { it.tag to it.identity } }
            .distinctUntilChanged()
            .filter { it.isNotEmpty() }
            .switchMapSingle { aliases ->
                thirdPartyProvider.thirdPartyData(aliases).onErrorReturn {
                    logger.e("Unable to fetch third-party data", it)
                    // On failure the previous data is emitted again, so the stream goes on instead
                    // of ending process().
                    data.value ?: emptyMap()
                }
            }
            .doOnNext { data.onNext(it) }
            .ignoreElements()
    }

    /**
     * hide() exposes the subject as a plain Observable, so callers cannot push values into it.
     */
    override fun thirdPartyDataObservable(): Observable<Map<String, List<String>>> = data.hide()
}

internal interface ThirdPartyDataEventProcessor {
    fun process(storedSegments: Pair<String, List<Int>>, engine: Engine): Completable
}

/**
 * When third-party data is enabled, stores a "segments" event with the user's whole segment list
 * each time the engine's list differs from the last one (at first, the stored one), so that the
 * API can share it with the third-party providers.
 */
internal class ThirdPartyDataEventProcessorImpl(
    private val eventDao: EventDao,
    private val sessionIdProvider: SessionIdProvider,
    private val clientContextProvider: ClientContextProviderImpl,
    private val config: ConfigProvider,
    private val errorReporter: ErrorReporter
) : ThirdPartyDataEventProcessor {
    /**
     * startWith puts the stored pair first, so distinctUntilChanged compares the engine's first
     * list with it, and skip(1) drops the stored pair itself. For example, stored (u1, [1, 2])
     * followed by engine values (u1, [1, 2]) and (u1, [1, 2, 3]) gives one event, for [1, 2, 3].
     * Lists compare by order, so [2, 1] counts as a change. concatMap writes the events one at a
     * time.
     */
    override fun process(storedSegments: Pair<String, List<Int>>, engine: Engine): Completable =
        engine.querySegmentsObservable()
            .startWith(storedSegments)
            .distinctUntilChanged()
            .skip(1)
            .concatMapCompletable { (userId, segments) ->
                Observable.combineLatest(sessionIdProvider.sessionIdObservable(), config.configuration) { ids, c -> ids to c }
                    .firstOrError()
                    .doOnSuccess { (ids, configuration) ->
                        if (configuration.thirdPartyDataEnabled && ids.userId == userId) {
                            // Written only if the feature is on now and the session's user id
                            // still equals the pair's. Otherwise the change is consumed without an
                            // event. A failed write becomes an error that is reported and
                            // completed below, so later changes are still handled.
                            eventDao.insertEvents(
                                configuration.eventsCacheSizeLimit,
                                sdkEvent(ids, SEGMENTS_EVENT, mapOf("segments" to segments), clientContextProvider)
                            )
                        }
                    }
                    .ignoreElement()
                    .doOnError { errorReporter.report("Unable to store the segments event", it) }
                    .onErrorComplete()
            }

    companion object {
        const val SEGMENTS_EVENT = "segments"
    }
}
