/*
 * Returns LoggerImpl with its log level set to warnings, setting the level again on every
 * invocation.
 */
package com.welredor.android

import android.util.Log
import com.welredor.android.common.LoggerImpl

internal object LoggerFactory : () -> LoggerImpl {
    override fun invoke(): LoggerImpl {
        return LoggerImpl.also { it.setLogLevel(Log.WARN) }
    }
}
