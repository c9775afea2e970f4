package com.welredor.android

/**
 * Supplies the current time in milliseconds via System.currentTimeMillis.
 */
internal object CurrentTimeMillisReference : () -> Long {
    /**
     * Wall-clock time, so values can jump if the system clock is changed.
     */
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
