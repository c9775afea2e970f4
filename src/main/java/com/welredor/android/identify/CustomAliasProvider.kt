/*
 * Passes each caller-supplied alias to AliasStorage and wraps a nullable identity in an Option, so
 * null arrives as None.
 */
package com.welredor.android.identify

import arrow.core.toOption
import com.welredor.android.Alias

internal class CustomAliasProvider(
    private val aliasStorage: AliasStorage
) {
    fun setAliases(customAliases: List<Alias>) {
        customAliases.forEach { custom ->
            val identity = custom.identity.toOption()
            aliasStorage.associateIdentity(identity, custom.tag)
        }
    }
}
