/*
 * Pairs each user id with a session id. It reuses the stored session while the same user keeps
 * reading within the configured timeout, and generates a new one otherwise. The session method is
 * synchronized, so concurrent subscribers read and write the three stored keys one at a time.
 */
package com.welredor.android.event

import com.welredor.android.common.Logger
import com.welredor.android.common.Repository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.identify.UserIdProvider
import io.reactivex.Observable

internal data class SessionIds(val userId: String, val sessionId: String)

internal interface SessionIdProvider {
    fun sessionIdObservable(): Observable<SessionIds>
}

/**
 * A session lasts while the SDK is used at least once per configured timeout; each read counts as
 * use. A new user starts a new session.
 */
internal class SessionIdProviderImpl(
    private val repository: Repository,
    private val userIdProvider: UserIdProvider,
    private val configProvider: ConfigProvider,
    private val logger: Logger,
    private val uuidGenerator: () -> String,
    private val currentTimeProvider: () -> Long
) : SessionIdProvider {
    /**
     * concatMapSingle keeps user ids in order; each takes the first configuration available.
     */
    override fun sessionIdObservable(): Observable<SessionIds> = userIdProvider.userIdObservable()
        .concatMapSingle { userId ->
            configProvider.configuration.firstOrError().map { SessionIds(userId, session(userId, it.sessionTimeoutInSeconds)) }
        }

    @Synchronized
    private fun session(userId: String, timeoutInSeconds: Long): String {
        val now = currentTimeProvider()
        // A missing or unparsable time counts as 0.
        val last = repository.get(KEY_SESSION_TIME)?.toLongOrNull() ?: 0L
        var sessionId = repository.get(KEY_SESSION_ID)
        // Example: timeout 1800 s, last use 1,000,000 ms, now 2,900,001 ms gives a gap of
        // 1,900,001 ms, over 1,800,000, so a new id is made.
        if (sessionId == null || repository.get(KEY_SESSION_USER) != userId || now - last > timeoutInSeconds * 1000) {
            sessionId = uuidGenerator()
            repository.store(KEY_SESSION_ID, sessionId)
            repository.store(KEY_SESSION_USER, userId)
            logger.v("New session $sessionId")
        }
        // Every read refreshes the time, so the timeout counts from the last use rather than the
        // session start.
        repository.store(KEY_SESSION_TIME, now.toString())
        return sessionId
    }

    companion object {
        private const val KEY_SESSION_ID = "sessionId"
        private const val KEY_SESSION_USER = "sessionUserId"
        private const val KEY_SESSION_TIME = "sessionTime"
    }
}
