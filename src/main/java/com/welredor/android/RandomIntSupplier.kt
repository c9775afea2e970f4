/*
 * Supplies a random Int from 1 to 100: nextInt(100) yields 0 to 99, plus one.
 */
package com.welredor.android

import kotlin.random.Random

internal object RandomIntSupplier : () -> Int {
    override fun invoke() = Random.nextInt(100) + 1
}
