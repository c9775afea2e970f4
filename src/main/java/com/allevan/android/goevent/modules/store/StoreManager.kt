/*
 * Keeps the app's ReKotlin store and saves its state across launches. rootReducer adds or replaces
 * one custom value per SetCustomValue action. StoreManager wraps that reducer so that each changed
 * state is written as a JSON object to secure preferences. When the single instance is first
 * built, the values are restored from there.
 */
package com.allevan.android.goevent.modules.store

import android.content.Context
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import org.json.JSONObject
import org.rekotlin.Action
import org.rekotlin.Store

/** The app's state: custom values by key (e.g. the PT tags). */
data class RootState(val customValues: Map<String, String> = emptyMap())

/** Stores [value] under [key] in the state's custom values. */
data class SetCustomValue(val key: String, val value: String) : Action

/**
 * A null state starts from empty values. An existing key is overwritten: {a=1} with
 * SetCustomValue("a", "2") gives {a=2}.
 */
fun rootReducer(action: Action, state: RootState?): RootState {
    val current = state ?: RootState()
    return when (action) {
        is SetCustomValue -> current.copy(customValues = current.customValues + (action.key to action.value))
        else -> current
    }
}

/** The app's store, with the logging middlewares; its state is kept under GOUtils.getRootStateKey(). */
class StoreManager private constructor(context: Context) {

    private val prefs = SecureSharedPreferences("goevent", context.applicationContext)

    val store = Store(::persistingReducer, restore(), listOf(actionLoggingMiddleware, stateLoggingMiddleware))

    private fun persistingReducer(action: Action, state: RootState?): RootState =
        rootReducer(action, state).also {
            // Data class equality skips the write when nothing changed, for example when a
            // SetCustomValue repeats the stored value.
            if (it != state) prefs.edit().putString(GOUtils.getRootStateKey(), JSONObject(it.customValues).toString()).apply()
        }

    private fun restore(): RootState {
        // A missing entry reads as "{}" and gives empty values, while a stored string that is not
        // JSON throws here.
        val json = JSONObject(prefs.getString(GOUtils.getRootStateKey(), null) ?: "{}")
        return RootState(json.keys().asSequence().associateWith { json.getString(it) })
    }

    companion object : SingletonHolder<StoreManager, Context>(::StoreManager)
}
