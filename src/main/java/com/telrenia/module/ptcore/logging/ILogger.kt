package com.telrenia.module.ptcore.logging

/**
 * Receives every PT log line; priority is an android.util.Log priority.
 */
interface ILogger {
    fun log(priority: Int, tag: String, msg: String?, t: Throwable? = null)
}
