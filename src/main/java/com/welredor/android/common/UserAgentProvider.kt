/*
 * Supplies the user agent; the implementation reads http.agent, or an empty string when it is
 * unset.
 */
package com.welredor.android.common

interface UserAgentProvider {
    fun getUserAgent(): String
}

/**
 * The system's HTTP user agent.
 */
internal class UserAgentProviderImpl : UserAgentProvider {
    override fun getUserAgent(): String = System.getProperty("http.agent") ?: ""
}
