/*
 * JSON body of an error report; only errorMessage and userAgent are required.
 */
package com.welredor.android.errorreporting.api.model

internal data class ReportErrorBody(
    val userId: String?,
    val domain: String?,
    val url: String?,
    val referrer: String?,
    val errorMessage: String,
    val stackTrace: String?,
    val additionalDetails: String?,
    val userAgent: String
)
