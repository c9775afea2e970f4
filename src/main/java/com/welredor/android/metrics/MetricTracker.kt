/*
 * Records metrics two ways. Each value updates the in-memory metrics through the updater at once.
 * It is also queued on a subject that track drains on the IO scheduler into the metric table, but
 * only for sampled users, whose draw is kept per user id. API calls and network requests are
 * counted in the updater only.
 */
package com.welredor.android.metrics

import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProviderImpl
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.db.EventDao
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.metrics.db.MetricEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date

internal interface MetricTracker {
    fun trackTime(func: () -> Unit, metric: (Long) -> Metric)
    fun trackMemory()
    fun trackMetric(metric: Metric)
}

/**
 * Keeps [SdkMetrics] up to date and, while [track] runs, stores each metric for publishing when
 * the user is sampled: a user draws a number from 1 to 100 once, and is sampled while it is at
 * most the configured percentage.
 */
@Suppress("LongParameterList")
internal class MetricTrackerImpl(
    private val statesObservable: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val userIdProvider: UserIdProvider,
    private val metricPersister: RepositoryAdapter<Pair<String, Int>>,
    private val db: EventDao,
    private val metricDao: MetricDao,
    private val clientContextProvider: ClientContextProviderImpl,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val metricUpdater: MetricUpdater,
    private val randomIntSupplier: () -> Int,
    private val currentDateSupplier: () -> Date
) : MetricTracker {
    /**
     * Serialized so trackMetric can be called from any thread; metrics sent while track has no
     * subscriber are not kept.
     */
    private val pending = PublishSubject.create<Metric>().toSerialized()

    fun <T> trackApiCall(name: ApiFunction, func: () -> T): T {
        // Adds one to this function's count, starting from zero when absent.
        metricUpdater.updateMetrics { copy(apiCalls = apiCalls + (name to (apiCalls[name] ?: 0) + 1)) }
        return func()
    }

    fun countRequest() {
        metricUpdater.updateMetrics { copy(networkRequests = networkRequests + 1) }
    }

    override fun trackTime(func: () -> Unit, metric: (Long) -> Metric) {
        val start = System.nanoTime()
        func()
        // Elapsed nanoseconds, divided to whole milliseconds, e.g. 2,499,999 ns gives 2 ms.
        trackMetric(metric((System.nanoTime() - start) / 1_000_000))
    }

    override fun trackMemory() {
        val runtime = Runtime.getRuntime()
        // Heap in use: the runtime's total memory minus its free memory.
        trackMetric(Metric.memoryInBytes(runtime.totalMemory() - runtime.freeMemory()))
    }

    /**
     * Updates the in-memory value before queueing, so the value shows even for users not sampled.
     */
    override fun trackMetric(metric: Metric) {
        metricUpdater.updateMetrics { copy(values = values + (metric.name to metric.value)) }
        pending.onNext(metric)
    }

    /**
     * concatMap stores metrics one at a time in arrival order, each with the user and time current
     * when it is stored.
     */
    fun track(): Completable = pending
        .observeOn(Schedulers.io())
        .concatMapCompletable { metric ->
            configProvider.configuration.firstOrError().doOnSuccess { config ->
                val userId = userIdProvider.userId()
                // Example: a percentage of 25 samples a draw of 25 but not 26.
                if (bucket(userId) <= config.metricsSamplingPercentage) {
                    metricDao.insert(MetricEntity(userId = userId, name = metric.name, value = metric.value, time = currentDateSupplier()))
                }
            }.ignoreElement()
        }

    /**
     * A draw stored for another user is replaced by a new one, so a change of user redraws.
     */
    private fun bucket(userId: String): Int = metricPersister.get(KEY_BUCKET)?.takeIf { it.first == userId }?.second
        ?: randomIntSupplier().also { metricPersister.store(KEY_BUCKET, userId to it) }

    companion object {
        private const val KEY_BUCKET = "metricSampling"
    }
}
