/*
 * Logging contract with one method per android.util.Log priority, each taking an optional
 * throwable, plus a setter for the minimum level.
 */
package com.welredor.android.common

import androidx.annotation.IntRange

interface Logger {
    fun d(message: String, throwable: Throwable? = null)
    fun e(message: String, throwable: Throwable? = null)
    fun i(message: String, throwable: Throwable? = null)
    /**
     * The level must lie in Log.VERBOSE..Log.ASSERT, as the IntRange annotation checks.
     */
    fun setLogLevel(@IntRange(from = android.util.Log.VERBOSE.toLong(), to = android.util.Log.ASSERT.toLong()) level: Int)
    fun v(message: String, throwable: Throwable? = null)
    fun w(message: String, throwable: Throwable? = null)
}
