/*
 * Supplies a new Date holding the current time on each invocation.
 */
package com.welredor.android

import java.util.Date

internal object CurrentDateSupplier : () -> Date {
    override fun invoke(): Date {
        return Date()
    }
}
