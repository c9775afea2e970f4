package com.welredor.android.identity

import com.welredor.android.identify.AliasProviderService

/**
 * Provides the user's identity under one tag. A provider hands its identity to the SDK whenever
 * it is set while the provider is registered, and again when it is registered.
 */
abstract class AliasProvider(val tag: String) {
    private var identity: String? = null
    private var service: AliasProviderService? = null

    @Synchronized
    fun setAlias(identity: String?) {
        this.identity = identity
        service?.associate(identity, tag)
    }

    fun hasIdentity(): Boolean = !identity.isNullOrBlank()

    /**
     * Null unregisters the provider.
     */
    @Synchronized
    internal fun register(service: AliasProviderService?) {
        this.service = service
        if (identity != null) service?.associate(identity, tag)
    }
}
