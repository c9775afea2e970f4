/*
 * Uploads stored error records to the error API whenever the device has a network connection.
 * publish watches connectivity, and each switch to connected starts publishUnpublishedErrors. That
 * method reads unpublished rows from the DAO and sends each one through publishError. Going
 * offline disposes that work through switchMapCompletable. Rows are flagged reported after a
 * successful send or an HTTP client error.
 */
package com.welredor.android.errorreporting

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.common.Logger
import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.errorreporting.api.ErrorApi
import com.welredor.android.errorreporting.api.model.ReportErrorBody
import com.welredor.android.errorreporting.db.ErrorDao
import com.welredor.android.errorreporting.db.model.ErrorEntity
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.reactivestreams.Publisher
import retrofit2.HttpException

internal class ErrorPublisher(
    private val api: ErrorApi,
    private val dao: ErrorDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    /**
     * distinctUntilChanged stops repeated connected statuses from restarting the upload: two
     * successive statuses other than NOT_CONNECTED both map to true and start only one run.
     * Completable.never keeps the inner stream pending while offline until connectivity changes.
     */
    internal fun publish(): Completable {
        return networkConnectivityProvider
            .observable
            .map(ErrorPublisher.ConnectedStatusMapper)
            .distinctUntilChanged()
            .switchMapCompletable { isConnected ->
                when (isConnected) {
                    true -> publishUnpublishedErrors()
                    false -> Completable.never()
                }
            }
    }

    /**
     * Each list the DAO emits is filtered for emptiness and logged, and its entries are sent
     * concurrently through the inner flatMapCompletable. A blob too large to read clears the table
     * and then ends the stream empty. Any other read error fails the Completable that publish
     * returns.
     */
    private fun publishUnpublishedErrors(): Completable {
        return dao.unpublishedErrors()
            .doOnError { error ->
                // if the blob read from the db is too large then clear the error table
                if (error is SQLiteBlobTooBigException) {
                    dao.deleteAllErrors()
                }
            }
            .onErrorResumeNext(ErrorPublisher.BlobTooBigFallback)
            .filter(ErrorPublisher.NonEmptyListFilter)
            .log(logger, "Attempting to publish errors")
            .flatMapCompletable { errorList -> Observable.fromIterable(errorList).flatMapCompletable(::publishError) }
    }

    /**
     * Always completes, because onErrorComplete swallows every failure, so one bad row does not
     * stop the others. A row that failed with anything other than a client HTTP error is not
     * flagged and stays unpublished.
     */
    private fun publishError(error: ErrorEntity): Completable {
        return api.reportError(buildReportBody(error))
            .toSingleDefault(true)
            .compose(networkErrorHandler.retryWhenConnected())
            .ignoreElement()
            .doOnError { err ->
                // client errors are marked as reported so they are not sent again
                if (err is HttpException && err.code().isClientError()) {
                    dao.setReported(error.id)
                }
            }
            .doOnComplete {
                dao.setReported(error.id)
            }
            .onErrorComplete()
    }

    private fun buildReportBody(error: ErrorEntity): ReportErrorBody {
        return error.run {
            ReportErrorBody(
                userId,
                domain,
                url,
                referrer,
                errorMessage,
                stackTrace,
                additionalDetails,
                userAgent
            )
        }
    }

    /**
     * Every status other than NOT_CONNECTED counts as connected.
     */
    private object ConnectedStatusMapper : Function<NetworkConnectivityProvider.Status, Boolean> {
        override fun apply(t: NetworkConnectivityProvider.Status): Boolean {
            return t != NetworkConnectivityProvider.Status.NOT_CONNECTED
        }
    }

    private object BlobTooBigFallback : Function<Throwable, Publisher<out List<ErrorEntity>>> {
        override fun apply(t: Throwable): Publisher<out List<ErrorEntity>> {
            // a blob too large to read ends the stream empty instead of failing
            return if (t is SQLiteBlobTooBigException) {
                Flowable.empty()
            } else {
                Flowable.error(t)
            }
        }
    }

    /**
     * Empty lists are dropped, so nothing is logged or sent when there is nothing to publish.
     */
    private object NonEmptyListFilter : Predicate<List<ErrorEntity>> {
        override fun test(t: List<ErrorEntity>): Boolean = t.isNotEmpty()
    }
}
