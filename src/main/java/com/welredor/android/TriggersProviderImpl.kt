/*
 * Derives each callback's stream from one observable of query states, keyed by id string.
 * Reactions and segments come from the whole map, and query results come from one id's entry.
 * distinctUntilChanged makes callbacks fire only when their value changes. Each subscription is
 * wrapped in subscribeCallback: callback exceptions are logged and do not end it, stream errors
 * are reported, and the returned TriggerAction disposes it.
 */
package com.welredor.android

import arrow.core.Option
import arrow.core.Some
import com.welredor.android.common.Logger
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.isMatched
import com.welredor.android.engine.model.segments
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.internal.Method
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Turns the engine's query states into the values that the app's callbacks get. A callback gets
 * the current value first and then each change.
 */
internal class TriggersProviderImpl(
    private val queryStatesObservable: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) {
    /**
     * Reactions are the matched queries tagged "reaction:<name>", by name; a given name keeps
     * only its own entry.
     */
    fun queryReactionsObservable(reaction: Option<String>): Observable<Map<String, List<Int>>> =
        queryStatesObservable.map<Map<String, List<Int>>> { states ->
            val reactions = mutableMapOf<String, MutableList<Int>>()
            // States with non-integer ids are skipped; for example, id "7" with tag "reaction:win"
            // adds 7 under "win".
            states.values.filter { it.isMatched() }.forEach { state ->
                state.tags.filter { it.startsWith(REACTION_TAG) }.forEach { tag ->
                    state.id.toIntOrNull()?.let { reactions.getOrPut(tag.removePrefix(REACTION_TAG)) { mutableListOf() }.add(it) }
                }
            }
            // A named reaction with no matches maps to an empty list, so its callback still
            // receives a value.
            if (reaction is Some) mapOf(reaction.t to (reactions[reaction.t] ?: mutableListOf())) else reactions
        }.distinctUntilChanged()

    fun querySegmentsObservable(): Observable<List<Int>> =
        queryStatesObservable.map { it.segments() }.distinctUntilChanged()

    /**
     * Going from a non-empty list to an empty one counts as a change and is delivered.
     */
    fun queryReactions(reaction: String, callback: Method<List<Int>>): TriggerAction =
        queryReactionsObservable(Option.just(reaction)).map { it[reaction] ?: emptyList() }.distinctUntilChanged()
            .subscribeCallback(callback)

    fun querySegments(callback: Method<List<Int>>): TriggerAction =
        querySegmentsObservable().subscribeCallback(callback)

    /**
     * The value is wrapped in Option because RxJava 2 streams cannot carry null; a missing or null
     * "value" reaches the callback as null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any?> triggerAction(queryId: Int, callback: Method<T>): TriggerAction =
        queryResult(queryId).map { Option.fromNullable(it[VALUE] as T) }.distinctUntilChanged()
            .subscribeCallback(Method { callback.invoke(it.orNull() as T) })

    fun triggerActionMap(queryId: Int, callback: Method<Map<String, Any?>?>): TriggerAction =
        queryResult(queryId).distinctUntilChanged().subscribeCallback(Method { callback.invoke(it) })

    /**
     * Emissions without this id are filtered out, so nothing is delivered until the query appears
     * in the states.
     */
    private fun queryResult(queryId: Int): Observable<Map<String, Any?>> =
        queryStatesObservable.filter { it.containsKey(queryId.toString()) }.map { it.getValue(queryId.toString()).result }

    private fun <T> Observable<T>.subscribeCallback(callback: Method<T>): TriggerAction {
        val disposable: Disposable = subscribe(
            { value ->
                try {
                    callback.invoke(value)
                } catch (e: Exception) {
                    // The exception is only logged, and the subscription keeps delivering later
                    // values.
                    logger.e("Error in trigger callback", e)
                }
            },
            { errorReporter.report("Error in trigger", it) }
        )
        return object : TriggerAction {
            override fun close() = disposable.dispose()
        }
    }

    companion object {
        /**
         * Stripped from a tag to give the reaction name.
         */
        private const val REACTION_TAG = "reaction:"
        private const val VALUE = "value"
    }
}
