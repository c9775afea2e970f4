/*
 * Publishes lookalike data as one shared stream. The stored copy, or an empty list, comes first,
 * then a fetch for each new user from the session stream, stored on success. Failed fetches emit
 * nothing, equal successive values are dropped, and the latest value is replayed to late
 * subscribers.
 */
package com.welredor.android.lookalike

import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.lookalike.api.LookalikeDataApi
import com.welredor.android.lookalike.api.model.LookalikeData
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable

internal interface LookalikeDataProvider {
    fun lookalikeData(): Observable<LookalikeData>
}

/**
 * Emits the stored lookalike models (none at first), then those that the CDN serves for the user,
 * fetched again when the user changes.
 */
internal class LookalikeDataProviderImpl(
    private val projectId: String,
    private val lookalikeDataApi: LookalikeDataApi,
    private val sessionIdProvider: SessionIdProvider,
    private val adapter: RepositoryAdapter<LookalikeData>,
    private val networkErrorHandler: NetworkErrorHandler
) : LookalikeDataProvider {
    /**
     * Built lazily and connected on the first subscriber; all later callers share that one
     * upstream.
     */
    private val data by lazy {
        // Reading the session stream refreshes the session time; a user change cancels the pending
        // fetch through switchMap.
        sessionIdProvider.sessionIdObservable()
            .map { it.userId }
            .distinctUntilChanged()
            .switchMap { userId ->
                lookalikeDataApi.lookalikeData(projectId, userId)
                    .compose(networkErrorHandler.retryWhenConnected<LookalikeData>())
                    .doOnSuccess { adapter.store(KEY, it) }
                    .toObservable()
                    .onErrorResumeNext(Observable.empty())
            }
            .startWith(Observable.fromCallable { adapter.get(KEY) ?: LookalikeData(emptyList()) })
            .distinctUntilChanged()
            .replay(1)
            .autoConnect()
    }

    override fun lookalikeData(): Observable<LookalikeData> = data

    companion object {
        private const val KEY = "lookalikeData"
    }
}
