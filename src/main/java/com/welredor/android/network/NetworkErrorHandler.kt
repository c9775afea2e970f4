/*
 * Supplies an Rx transformer that re-subscribes a failed Single. Each retry depends on the error's
 * type, the attempt count and the connectivity stream, so a retry is sent only after the device
 * reports a connection.
 */
package com.welredor.android.network

import com.welredor.android.common.Logger
import com.welredor.android.common.model.RequestError
import com.welredor.android.errorreporting.ErrorReporter
import com.squareup.moshi.JsonAdapter
import io.reactivex.Flowable
import io.reactivex.SingleTransformer
import java.io.IOException
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

internal interface NetworkErrorHandler {
    fun <T> retryWhenConnected(): SingleTransformer<T, T>
}

/**
 * Retries a request that failed on the network or with a server error, once connected, after
 * retryBaseTimeInMs, then twice as long each time, at most [MAX_RETRIES] times.
 */
internal class NetworkErrorHandlerImpl(
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val requestErrorAdapter: JsonAdapter<RequestError>,
    private val logger: Logger,
    private val errorReporter: ErrorReporter,
    private val retryBaseTimeInMs: Long
) : NetworkErrorHandler {
    /**
     * Each error is zipped with its attempt number, from 1 to MAX_RETRIES + 1, so the fourth error
     * is passed on and a request runs at most four times. With a base of 1000 ms, the waits are
     * 1000, 2000 and 4000 ms (base shifted left by attempt minus one). Each wait is counted from
     * the moment a connected status is seen.
     */
    override fun <T> retryWhenConnected(): SingleTransformer<T, T> = SingleTransformer { single ->
        single.retryWhen { errors ->
            errors.zipWith(Flowable.range(1, MAX_RETRIES + 1)) { error, attempt -> error to attempt }
                .flatMap { (error, attempt) ->
                    if (attempt > MAX_RETRIES || !isRetryable(error)) {
                        // Emitting an error from the handler stops the retries and fails the
                        // Single with this same error.
                        Flowable.error<Any>(error)
                    } else {
                        logger.d("Retrying request (${error.message})")
                        // A connected status that is already replayed lets the delay start at
                        // once. Otherwise the retry waits for the next connected status.
                        networkConnectivityProvider.observable
                            .filter { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                            .firstOrError()
                            .delay(retryBaseTimeInMs shl (attempt - 1), TimeUnit.MILLISECONDS)
                            .toFlowable()
                    }
                }
        }
    }

    /**
     * IO failures and HTTP 5xx responses are retried. HTTP 4xx and any other exception fail at
     * once.
     */
    private fun isRetryable(error: Throwable) = error is IOException || (error is HttpException && error.code() >= 500)

    companion object {
        private const val MAX_RETRIES = 3
    }
}
