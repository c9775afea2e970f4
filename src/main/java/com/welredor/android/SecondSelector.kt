/*
 * RxJava Function that discards the pair's String and returns its QueryState map unchanged.
 */
package com.welredor.android

import com.welredor.android.engine.model.QueryState

import io.reactivex.functions.Function

internal object SecondSelector :
    Function<Pair<String, Map<String, QueryState>>, Map<String, QueryState>> {

    override fun apply(pair: Pair<String, Map<String, QueryState>>) = pair.second
}
