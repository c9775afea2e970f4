/*
 * Exposes both logging middlewares as public Middleware values, plus a log tag.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Middleware

const val storeLoggingBaseTag = "GoeventStore"
val actionLoggingMiddleware: Middleware<RootState> = ActionLoggingMiddleware
val stateLoggingMiddleware: Middleware<RootState> = StateLoggingMiddleware
