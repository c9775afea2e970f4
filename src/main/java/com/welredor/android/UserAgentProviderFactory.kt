/*
 * Creates a new UserAgentProviderImpl on each invocation rather than sharing one instance.
 */
package com.welredor.android

import com.welredor.android.common.UserAgentProviderImpl

internal object UserAgentProviderFactory : () -> UserAgentProviderImpl {
    override fun invoke(): UserAgentProviderImpl = UserAgentProviderImpl()
}
