package com.welredor.android.config

import com.welredor.android.common.Logger
import com.welredor.android.common.RepositoryAdapter
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable

internal interface ConfigProvider {
    val configuration: Observable<SdkConfiguration>
}

/**
 * Emits the last stored configuration, if any, then the one fetched from the CDN (stored for the
 * next start). Subscribers share one fetch and get the latest value.
 */
internal class ConfigProviderImpl(
    private val projectId: String,
    private val configApi: ConfigApi,
    private val adapter: RepositoryAdapter<SdkConfiguration>,
    private val logger: Logger,
    private val networkErrorHandler: NetworkErrorHandler
) : ConfigProvider {
    override val configuration: Observable<SdkConfiguration> by lazy {
        val stored = Observable.defer { Observable.fromIterable(listOfNotNull(adapter.get(KEY_CONFIG))) }
        val fetched = configApi.configuration(projectId)
            .compose(networkErrorHandler.retryWhenConnected())
            .doOnSuccess { adapter.store(KEY_CONFIG, it) }
            .doOnError { logger.e("Unable to fetch the configuration", it) }
            .toObservable()
            .onErrorResumeNext(Observable.empty())
        Observable.concat(stored, fetched).distinctUntilChanged().replay(1).autoConnect()
    }

    companion object {
        private const val KEY_CONFIG = "configuration"
    }
}

/**
 * The remote switch: the SDK runs only when the configuration enables it and names none of
 * these values.
 */
internal fun isSdkEnabled(
    manufacturer: String,
    osVersion: String,
    packageName: String,
    appVersion: String,
    sdkVersion: String,
    config: SdkConfiguration
): Boolean = config.enabled &&
    listOf(manufacturer, osVersion, packageName, appVersion, sdkVersion).none { it in config.disabled }
