/*
 * Reports a message, with an optional throwable that defaults to null.
 */
package com.welredor.android.errorreporting

internal interface ErrorReporter {
    fun report(message: String, throwable: Throwable? = null)
}
