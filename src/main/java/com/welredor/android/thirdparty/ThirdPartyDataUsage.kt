/*
 * Tracks which third-party traits activated matched queries and reports them to the API. The
 * recorder turns each states emission into one row per matched query, provider and trait for the
 * current day, and leaves repeats to the table's unique index. The publisher follows the
 * unpublished rows, waits for a connection, posts the rows it has not sent yet and flags them
 * published.
 */
package com.welredor.android.thirdparty

import com.welredor.android.common.Logger
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.isMatched
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.TpdUsageBody
import com.welredor.android.thirdparty.db.TpdUsageDao
import com.welredor.android.thirdparty.db.TpdUsageEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Records, once a day, each third-party trait that activated a matched query.
 */
internal class ThirdPartyDataUsageRecorder(
    private val statesObservable: Observable<Pair<String, Map<String, QueryState>>>,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter,
    private val tpdUsageDao: TpdUsageDao,
    private val logger: Logger,
    private val currentDateSupplier: () -> Date
) {
    /**
     * Inserts run on the io scheduler. The day comes from the yyyy-MM-dd pattern in the default
     * time zone, so a trait seen at 23:59 and again at 00:01 gives two rows.
     */
    fun record(): Completable = statesObservable
        .observeOn(Schedulers.io())
        .doOnNext { (_, states) ->
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDateSupplier())
            // Each activation pairs a provider with its traits. For example, a matched query q1
            // with p to [a, b] gives rows (q1, p, a) and (q1, p, b) for the day.
            val usage = states.values.filter { it.isMatched() }.flatMap { state ->
                state.activations.flatMap { (provider, traits) ->
                    traits.map { TpdUsageEntity(queryId = state.id, provider = provider, trait = it, day = day, published = false) }
                }
            }
            // A row with the same query, provider, trait and day is dropped by the DAO's IGNORE
            // conflict strategy, which is what limits a trait to one record a day.
            if (usage.isNotEmpty()) tpdUsageDao.insert(*usage.toTypedArray())
        }
        .ignoreElements()
}

/**
 * Sends the recorded usage to the API while connected, and marks it published.
 */
internal class ThirdPartyDataUsagePublisher(
    private val api: ThirdPartyDataApi,
    private val tpdDao: TpdUsageDao,
    private val networkConnectivity: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    fun publish(): Completable {
        // Local to one publish() call. Emissions that arrive while a post is in flight wait in
        // concatMap and still list its rows; this set removes them, so they are not posted twice.
        val sent = mutableSetOf<Long>()
        return tpdDao.unpublished()
            .concatMapCompletable { unpublished ->
                val usage = unpublished.filter { it.id !in sent }
                // An emission with nothing new finishes at once, without touching the network.
                if (usage.isEmpty()) return@concatMapCompletable Completable.complete()
                // The first attempt waits for any connected status. Later attempts wait inside
                // retryWhenConnected.
                networkConnectivity.observable.filter { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    .firstOrError()
                    .flatMap { api.publishUsage(TpdUsageBody(usage)).toSingleDefault(true) }
                    .compose(networkErrorHandler.retryWhenConnected<Boolean>())
                    .ignoreElement()
                    .doOnComplete {
                        // A failed post skips this step, so its rows stay unflagged and outside
                        // sent. The next emission of the table offers them again.
                        sent.addAll(usage.map { it.id })
                        tpdDao.setPublished(usage.map { it.id })
                    }
                    .doOnError { logger.e("Unable to publish third-party data usage", it) }
                    .onErrorComplete()
            }
    }
}
