/*
 * Extension helpers for the SDK's Rx streams and errors: verbose logging of each emitted item, a
 * 4xx status check, turning HTTP failures into WelredorException, and logging failed Singles with
 * a hint about the project id and API key.
 */
package com.welredor.android.common

import com.welredor.android.common.model.RequestError
import com.squareup.moshi.JsonAdapter
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.HttpException

internal fun <T> Flowable<T>.log(logger: Logger, msg: String): Flowable<T> = doOnNext { logger.v(msg) }

internal fun Int.isClientError(): Boolean = this in 400..499

/**
 * An HTTP error whose body is a [RequestError] becomes a [WelredorException] with its message.
 */
internal fun Throwable.mapToWelredorException(adapter: JsonAdapter<RequestError>): Throwable {
    if (this !is HttpException) return this
    // If the error body is missing or is not valid RequestError JSON, error is null and the HTTP
    // reason phrase is used instead, e.g. "HTTP 403: Forbidden".
    val error = try {
        response()?.errorBody()?.string()?.let { adapter.fromJson(it) }
    } catch (e: Exception) {
        null
    }
    return WelredorException("HTTP ${code()}: ${error?.message ?: message()}", this)
}

internal class WelredorException(message: String, cause: Throwable?) : Exception(message, cause)

internal fun <T> Single<T>.printDeveloperMessageOnError(logger: Logger, what: String): Single<T> =
    doOnError { logger.e("Welredor: error $what. Check the project id and the API key.", it) }
