package com.welredor.android.common.model

/**
 * The body of an API error response.
 */
data class RequestError(val code: String? = null, val message: String? = null)
