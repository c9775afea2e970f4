package com.telrenia.module.ptcore.logging

import android.util.Log

/**
 * Default logger: writes to logcat, with the stack trace of the throwable if any.
 */
class PatronLogger : ILogger {
    override fun log(priority: Int, tag: String, msg: String?, t: Throwable?) {
        Log.println(priority, tag, listOfNotNull(msg, t?.let { Log.getStackTraceString(it) }).joinToString("\n"))
    }
}
