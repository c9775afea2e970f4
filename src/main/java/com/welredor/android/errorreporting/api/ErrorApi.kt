/*
 * Retrofit call that posts one error report to "errors" and completes without a body.
 */
package com.welredor.android.errorreporting.api

import com.welredor.android.errorreporting.api.model.ReportErrorBody
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorApi {
    @POST("errors")
    fun reportError(@Body body: ReportErrorBody): Completable
}
