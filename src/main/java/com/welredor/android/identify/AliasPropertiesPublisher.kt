/*
 * Sends alias properties marked stale to the identify API and records each alias that the server
 * accepts. publish takes every list emitted by the DAO's stale-property query, skips empty lists,
 * and passes each alias through publishTransformer, which makes one setProperties call per alias.
 * The result of each call is wrapped in an Either, so a failed request becomes a value and does
 * not end the stream for the other aliases. The Completable returned by publish carries no
 * results; work happens only in the side effects.
 */
package com.welredor.android.identify

import arrow.core.Either
import com.welredor.android.common.Logger
import com.welredor.android.common.log
import com.welredor.android.common.mapToWelredorException
import com.welredor.android.common.model.RequestError
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.SetPropertiesBody
import com.welredor.android.identify.api.model.SetPropertiesResponse
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import java.io.IOException

internal class AliasPropertiesPublisher(
    private val identifyApi: IdentifyApi,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val aliasDao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) {
    /**
     * flatMap merges the per-alias streams of every list into one stream, so results do not keep
     * list order. publishTransformer is declared after this function, but it is only read when
     * publish runs, after construction.
     */
    internal fun publish(): Completable = aliasDao
        .stalePropertyAliases()
        .filter { it.isNotEmpty() }
        .log(logger, "Attempting to publish alias properties")
        .flatMap { aliases ->
            Flowable
                .fromIterable(aliases)
                .compose(publishTransformer)
        }
        .ignoreElements()

    /**
     * onErrorReturn turns any failure into Either.left, after mapToWelredorException converts it
     * with errorAdapter. This keeps the outer flatMap alive, so one alias's failure does not stop
     * the others.
     */
    private val publishTransformer = FlowableTransformer { aliasEntities: Flowable<AliasEntity> ->
        aliasEntities
            .flatMap { entity: AliasEntity ->
                identifyApi
                    .setProperties(entity.welredorId, SetPropertiesBody(entity.properties))
                    .map<Either<Throwable, SetPropertiesResponse>> { response: SetPropertiesResponse ->
                        Either.right(response)
                    }
                    .onErrorReturn { t: Throwable ->
                        Either.left(t.mapToWelredorException(errorAdapter))
                    }
                    .doOnSuccess { result: Either<Throwable, SetPropertiesResponse> ->
                        when (result) {
                            is Either.Right -> {
                                // Stores a copy with propertiesStale cleared, so the alias is
                                // marked as published.
                                aliasDao.insertAliases(entity.copy(propertiesStale = false))
                                logger.v("Alias properties published: ${result.b}")
                            }
                            is Either.Left -> {
                                // IOExceptions are neither reported nor logged. Other
                                // failures are reported along with the entity.
                                if (result.a !is IOException) errorReporter.report(
                                    "Unable to publish alias properties: $entity",
                                    result.a
                                )
                            }
                        }
                    }
                    .toFlowable()
            }
    }
}
