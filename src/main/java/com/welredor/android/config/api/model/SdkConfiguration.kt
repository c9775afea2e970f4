package com.welredor.android.config.api.model

/**
 * The project's SDK configuration served by the CDN. [disabled] lists manufacturers, OS versions,
 * package names, app versions or SDK versions on which the SDK stays off.
 */
data class SdkConfiguration(
    val enabled: Boolean,
    val disabled: List<String> = emptyList(),
    val eventsCacheSizeLimit: Int = 5000,
    val eventsBatchSize: Int = 50,
    val errorQuotaLimit: Int = 10,
    val errorQuotaPeriodInSeconds: Long = 3600,
    val metricsSamplingPercentage: Int = 0,
    val sessionTimeoutInSeconds: Long = 1800,
    val thirdPartyDataEnabled: Boolean = false
)
