/*
 * Passes a provider's identity and tag to alias storage, wrapped as an option; any exception from
 * storing is reported instead of thrown to the provider.
 */
package com.welredor.android.identify

import arrow.core.toOption
import com.welredor.android.errorreporting.ErrorReporter

/**
 * What registered alias providers hand their identities to.
 */
internal class AliasProviderService(
    private val aliasStorage: AliasStorage,
    private val errorReporter: ErrorReporter
) {
    fun associate(identity: String?, tag: String) {
        try {
            aliasStorage.associateIdentity(identity.toOption(), tag)
        } catch (e: Exception) {
            errorReporter.report("Unable to associate alias $tag", e)
        }
    }
}
