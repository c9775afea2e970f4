package com.welredor.android.internal

/**
 * A callback that receives each new value of a query.
 */
fun interface Method<T> {
    fun invoke(value: T)
}
