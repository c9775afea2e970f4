/*
 * Builds a new Moshi instance on each call, registering the custom Either, Pair, Object and Date
 * adapters before Kotlin reflection.
 */
package com.welredor.android

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.moshi.EitherAdapterFactory
import com.welredor.android.common.moshi.ObjectAdapterFactory
import com.welredor.android.common.moshi.PairAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

internal object MoshiFactory : () -> Moshi {
    /**
     * Moshi tries factories in the order they are added, so the custom adapters take precedence
     * and KotlinJsonAdapterFactory serves as the fallback.
     */
    override fun invoke() = Moshi.Builder()
        .add(EitherAdapterFactory)
        .add(PairAdapterFactory)
        .add(ObjectAdapterFactory)
        .add(DateAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()
}
