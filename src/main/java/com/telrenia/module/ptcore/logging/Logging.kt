/*
 * Logging helpers callable from any object. Each one goes through out, which builds a
 * "PT/"-prefixed tag and passes the line to the current ptLogger, so replacing ptLogger redirects
 * every later call.
 */
package com.telrenia.module.ptcore.logging

import android.util.Log

/**
 * The logger given to PTCore.init; logcat until then.
 */
internal var ptLogger: ILogger = PatronLogger()

/**
 * A String tag is used as is, a Class gives its simple name, and any other object gives its
 * class's simple name; for example, a call made inside class Foo logs as "PT/Foo".
 */
private fun out(priority: Int, tag: Any, msg: String?, t: Throwable? = null) =
    ptLogger.log(priority, "PT/" + ((tag as? String) ?: ((tag as? Class<*>) ?: tag.javaClass).simpleName), msg, t)

fun Any.verbose(msg: String) = out(Log.VERBOSE, javaClass, msg)
fun Any.verbose(tag: Any, msg: String) = out(Log.VERBOSE, tag, msg)
fun Any.debug(msg: String) = out(Log.DEBUG, javaClass, msg)
fun Any.info(msg: String) = out(Log.INFO, javaClass, msg)
fun Any.warn(msg: String) = out(Log.WARN, javaClass, msg)
/**
 * The message is the throwable's message, which may be null.
 */
fun Any.warn(t: Throwable) = out(Log.WARN, javaClass, t.message, t)
fun Any.warn(t: Throwable, msg: String) = out(Log.WARN, javaClass, msg, t)
fun Any.warn(tag: String, msg: String) = out(Log.WARN, tag, msg)
fun Any.error(msg: String) = out(Log.ERROR, javaClass, msg)
fun Any.error(t: Throwable) = out(Log.ERROR, javaClass, t.message, t)
fun Any.error(t: Throwable, msg: String) = out(Log.ERROR, javaClass, msg, t)
