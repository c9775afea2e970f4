/*
 * An RxJava Function that discards the String half of a pair and returns only its QueryState map.
 */
package com.welredor.android

import com.welredor.android.engine.model.QueryState

import io.reactivex.functions.Function

import kotlin.Pair

internal object PairSecondMapper : Function<Pair<String, Map<String, QueryState>>, Map<String, QueryState>> {
    override fun apply(t: Pair<String, Map<String, QueryState>>): Map<String, QueryState> = t.second
}
