package com.allevan.android.goevent.goframework.util

import android.content.Context

/**
 * Companion base for the app's singletons: from(arg) creates the instance once and returns it after. A Context
 * argument is keyed by its application, so a new Application gets a new instance.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile private var instance: T? = null
    @Volatile private var key: Any? = null

    fun from(arg: A): T = synchronized(this) {
        val argKey = (arg as? Context)?.applicationContext ?: arg
        val current = instance
        if (current != null && argKey == key) return current
        creator(arg).also { instance = it; key = argKey }
    }
}
