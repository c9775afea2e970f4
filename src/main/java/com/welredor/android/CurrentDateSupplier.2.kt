package com.welredor.android

import java.util.Date

/**
 * Builds a new Date on every call and never caches one.
 */
internal object CurrentDateSupplier : () -> Date {
    override fun invoke(): Date = Date()
}
