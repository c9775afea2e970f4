/*
 * AliasProvider built with "default"; setIdentity passes the identity unchanged to the inherited
 * setAlias.
 */
package com.welredor.android.identify

import com.welredor.android.identity.AliasProvider

internal class DefaultAliasProvider : AliasProvider("default") {
    fun setIdentity(identity: String) =
        setAlias(identity)

    companion object
}
