package com.welredor.android.identify

import com.welredor.android.common.Logger
import com.welredor.android.common.Repository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal interface UserIdProvider {
    fun userIdObservable(): Observable<String>
    fun userId(): String
    fun setUserId(userId: String)
}

/**
 * The SDK's id of the user: generated once and kept, until the identify API resolves one of the
 * user's aliases to another id.
 */
internal class UserIdProviderImpl(
    private val repository: Repository,
    private val logger: Logger,
    private val uuidGenerator: () -> String
) : UserIdProvider {
    private val subject by lazy { BehaviorSubject.createDefault(userId()) }

    override fun userIdObservable(): Observable<String> = subject.distinctUntilChanged()

    @Synchronized
    override fun userId(): String = repository.get(KEY_USER_ID) ?: uuidGenerator().also { repository.store(KEY_USER_ID, it) }

    @Synchronized
    override fun setUserId(userId: String) {
        logger.i("User id is now $userId")
        repository.store(KEY_USER_ID, userId)
        subject.onNext(userId)
    }

    companion object {
        private const val KEY_USER_ID = "userId"
    }
}
