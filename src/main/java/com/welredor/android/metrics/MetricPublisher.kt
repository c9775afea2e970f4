/*
 * Reads stored metrics in batches of 100 and sends each batch, in order, to the metrics API,
 * deleting it from the table when sent. Failures are logged and skipped, leaving those rows in the
 * table.
 */
package com.welredor.android.metrics

import com.welredor.android.common.Logger
import com.welredor.android.config.ConfigProvider
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.api.MetricDto
import com.welredor.android.metrics.api.MetricsBody
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable

/**
 * Sends the stored metrics to the API in batches and deletes them once sent. Their times are sent
 * only when [enableMetricDateTime] is set.
 */
internal class MetricPublisher(
    private val metricApi: MetricApi,
    private val metricDao: MetricDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger,
    private val config: ConfigProvider,
    private val enableMetricDateTime: Boolean
) {
    fun publish(): Completable {
        // Ids sent in this subscription, so a re-emitted list that arrives before the delete shows
        // does not send them twice.
        val sent = mutableSetOf<Long>()
        return metricDao.metrics(BATCH_SIZE)
            .concatMapCompletable { metrics ->
                val batch = metrics.filter { it.id !in sent }
                if (batch.isEmpty()) return@concatMapCompletable Completable.complete()
                // The time field is null unless the time flag is on.
                val body = MetricsBody(batch.map { MetricDto(it.userId, it.name, it.value, it.time.takeIf { enableMetricDateTime }) })
                metricApi.publish(body)
                    .toSingleDefault(true)
                    .compose(networkErrorHandler.retryWhenConnected<Boolean>())
                    .ignoreElement()
                    .doOnComplete {
                        sent.addAll(batch.map { it.id })
                        // Only a sent batch is deleted; a failed one keeps its rows.
                        metricDao.delete(batch.map { it.id })
                    }
                    .doOnError { logger.e("Unable to publish metrics", it) }
                    .onErrorComplete()
            }
    }

    companion object {
        private const val BATCH_SIZE = 100
    }
}
