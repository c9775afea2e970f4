/*
 * Singleton Logger that writes to Logcat under a fixed tag and drops messages below a level, which
 * starts at ERROR and can be changed with setLogLevel. Each priority method funnels into log. That
 * method appends the throwable's stack trace to the message when one is given. printLog then emits
 * the text whole, or, at MAX_LENGTH characters or more, split into lines and each line into
 * 4000-character chunks.
 */
package com.welredor.android.common

import android.util.Log

import arrow.core.getOrElse
import arrow.core.toOption

import java.io.PrintWriter
import java.io.StringWriter

internal object LoggerImpl : Logger {
    private var logLevel = Log.ERROR

    private fun log(level: Int, message: String, throwable: Throwable?) {
        // Priorities compare as Log's integer constants, so with the default ERROR level, calls to
        // d, i, v and w are all dropped.
        if (level < logLevel) return

        throwable
            .toOption()
            .map { "$message\n${stackTraceString(it)}" }
            .getOrElse { message }
            .also {
                printLog(level, it)
            }
    }

    override fun d(message: String, throwable: Throwable?) {
        log(Log.DEBUG, message, throwable)
    }

    override fun e(message: String, throwable: Throwable?) {
        log(Log.ERROR, message, throwable)
    }

    override fun i(message: String, throwable: Throwable?) {
        log(Log.INFO, message, throwable)
    }

    override fun setLogLevel(level: Int) {
        logLevel = level
    }

    override fun v(message: String, throwable: Throwable?) {
        log(Log.VERBOSE, message, throwable)
    }

    override fun w(message: String, throwable: Throwable?) {
        log(Log.WARN, message, throwable)
    }

    internal fun stackTraceString(throwable: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    private const val MAX_LENGTH = 4000
    private const val TAG = "Welredor"

    private fun printLog(priority: Int, message: String) {
        // A message of exactly 4000 characters fails this check and takes the chunked path below.
        if (message.length < MAX_LENGTH) {
            if (priority == Log.ASSERT) Log.wtf(TAG, message)
            else Log.println(priority, TAG, message)

            return
        }

        // Long messages are logged line by line, each line split into chunks of MAX_LENGTH
        message
            .lineSequence()
            .flatMap(LineChunker)
            .forEach {
                if (priority == Log.ASSERT) Log.wtf(TAG, it)
                else Log.println(priority, TAG, it)
            }
    }
}
