/*
 * Stores non-HTTP errors in a local table, capped by a per-period quota taken from configuration.
 * report zips the first user id, configuration and script emissions, pulls a tag out of the script
 * header, and counts rows stored within the quota window. It inserts a new unpublished row only
 * while that count is below the limit, then deletes rows older than the window. The chain is
 * subscribed inside report, so failures reach only the logger and never the caller.
 */
package com.welredor.android.errorreporting

import android.annotation.SuppressLint
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.Logger
import com.welredor.android.common.UserAgentProvider
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.errorreporting.db.ErrorDao
import com.welredor.android.errorreporting.db.model.ErrorEntity
import com.welredor.android.identify.UserIdProvider
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date
import retrofit2.HttpException

internal class ErrorReporterImpl(
    private val configProvider: ConfigProvider,
    private val scriptProvider: ScriptProvider,
    private val errorDao: ErrorDao,
    private val userIdProvider: UserIdProvider,
    private val userAgentProvider: UserAgentProvider,
    private val manufacturer: String,
    private val osVersion: String,
    private val appId: String,
    private val appVersion: String,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    /**
     * The Disposable returned by subscribeBy is discarded, so the chain runs to completion on its
     * own.
     */
    @SuppressLint("CheckResult")
    override fun report(message: String, throwable: Throwable?) {

        // HTTP failures return before any database work, so they never count against the quota.
        if (throwable is HttpException) return // Do not report http errors

        try {
            val userIdSingle = userIdProvider.userIdObservable().firstOrError()
            val configurationSingle = configProvider.configuration.firstOrError()
            val scriptInfoSingle =
                scriptProvider.script
                    .firstOrError()
                    .map { sdkHeader ->
                        HEADER_REGEX.matchEntire(sdkHeader)
                            .toOption()
                            .map { matchResult -> matchResult.groupValues.last().take(MAX_EXTRACTED_HEADER_SIZE) }
                            .getOrElse { "" }
                    }.onErrorReturn { "" }

            val dropReport = Singles.zip(
                userIdSingle,
                configurationSingle,
                scriptInfoSingle
            ).flatMapCompletable { triple ->
                val (userId, configuration, sdkInfo) = triple

                // Start of the quota window: with now = 1,000,000 ms and a 60 s period, this is
                // 940,000 ms; the 1000L keeps the product in Long.
                val dropErrorsFromTime =
                    Date(currentTimeFunc() - configuration.errorQuotaPeriodInSeconds * 1000L)
                // Counts every row at or after the window start; with a limit of 5 and 5 rows
                // already counted, no row is inserted. Messages are cut to 10240 chars.
                errorDao.countErrors(dropErrorsFromTime).firstOrError().doOnSuccess { count ->
                    if (count < configuration.errorQuotaLimit) {
                        // Do not report if error quota reached
                        errorDao.reportError(
                            ErrorEntity(
                                time = Date(currentTimeFunc()),
                                published = false,
                                userId = userId,
                                domain = "$appId ($appVersion)",
                                url = "$manufacturer ($osVersion)",
                                referrer = sdkInfo,
                                errorMessage = message.take(10240),
                                stackTrace = throwable?.let { stackTraceToString(it) },
                                additionalDetails = "Android SDK v1.4.2 (22)",
                                userAgent = userAgentProvider.getUserAgent()
                            )
                        )
                    }
                    // Runs whether or not a row was inserted, leaving only rows inside the current
                    // window in the table.
                    errorDao.dropErrors(dropErrorsFromTime)
                }.ignoreElement()
            }

            dropReport.subscribeBy(
                onError = { logger.e("Could not report error", it) },
                onComplete = {}
            )
        } catch (e: Throwable) {
            // Catches failures thrown synchronously while the chain is being built, before any
            // subscription.
            logger.e("Unhandled exception starting reporting error", e)
        }
    }

    /**
     * Uses printStackTrace, so causes and suppressed exceptions are included in the returned text.
     */
    private fun stackTraceToString(e: Throwable): String {
        val outputStream = ByteArrayOutputStream()
        e.printStackTrace(PrintStream(outputStream))
        return outputStream.toString("UTF-8")
    }

    companion object {
        const val MAX_EXTRACTED_HEADER_SIZE = 100
        private val HEADER_REGEX = """/\*\! (.*?) \*/.*""".toRegex(RegexOption.DOT_MATCHES_ALL)
    }
}
