package com.welredor.android.event

import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.config.ConfigProvider
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.EventsBody
import com.welredor.android.event.db.EventDao
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import retrofit2.HttpException

/**
 * Sends the unpublished events to the API in batches of the configured size, oldest first, and
 * marks them published. A batch the API refuses (4xx) is marked too, so it is not sent again;
 * other failures leave it for the next change of the table.
 */
internal class EventPublisher(
    private val eventApi: EventApi,
    private val eventDao: EventDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricTracker,
    private val logger: Logger,
    private val configProvider: ConfigProvider
) {
    fun publishEvents(): Completable = configProvider.configuration.firstOrError().flatMapCompletable { config ->
        val sent = mutableSetOf<String>()
        eventDao.unpublishedEvents(config.eventsBatchSize)
            .concatMapCompletable { events ->
                // the rows still unsent when this batch's turn comes
                val batch = events.filter { it.id !in sent }
                val ids = batch.map { it.id }
                if (batch.isEmpty()) return@concatMapCompletable Completable.complete()
                eventApi.publish(EventsBody(batch))
                    .toSingleDefault(true)
                    .compose(networkErrorHandler.retryWhenConnected<Boolean>())
                    .ignoreElement()
                    .doOnComplete {
                        sent.addAll(ids)
                        eventDao.setPublished(ids)
                        metricTracker.trackMetric(Metric.eventsPublished(ids.size))
                    }
                    .doOnError { error ->
                        logger.e("Unable to publish events", error)
                        if (error is HttpException && error.code().isClientError()) {
                            sent.addAll(ids)
                            eventDao.setPublished(ids)
                        }
                    }
                    .onErrorComplete()
            }
    }
}
