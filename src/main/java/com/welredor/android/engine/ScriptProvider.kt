package com.welredor.android.engine

import com.welredor.android.common.Repository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.api.ScriptApi
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable

internal interface ScriptProvider {
    val script: Observable<String>
}

/**
 * Emits the stored script, if any, then the script fetched from the CDN when it differs (stored for
 * the next start). A new script replaces the running one.
 */
internal class ScriptProviderImpl(
    private val projectId: String,
    private val cacheableScriptApi: ScriptApi,
    private val repository: Repository,
    private val config: ConfigProvider,
    private val networkErrorHandler: NetworkErrorHandler
) : ScriptProvider {
    override val script: Observable<String> by lazy {
        val stored = Observable.defer { Observable.fromIterable(listOfNotNull(repository.get(KEY_SCRIPT))) }
        val fetched = config.configuration.firstOrError()
            .flatMap { cacheableScriptApi.script(projectId).compose(networkErrorHandler.retryWhenConnected()) }
            .doOnSuccess { repository.store(KEY_SCRIPT, it) }
            .toObservable()
            .onErrorResumeNext(Observable.empty())
        Observable.concat(stored, fetched).distinctUntilChanged().replay().autoConnect()
    }

    companion object {
        private const val KEY_SCRIPT = "script"
    }
}
