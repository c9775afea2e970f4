package com.welredor.android.identify

import com.welredor.android.common.Logger
import com.welredor.android.common.mapToWelredorException
import com.welredor.android.common.model.RequestError
import com.welredor.android.identify.api.IdentifyApi
import com.welredor.android.identify.api.model.IdentifyBody
import com.welredor.android.identify.api.model.IdentifyResponse
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identity.AliasProvider
import com.welredor.android.network.NetworkErrorHandler
import com.squareup.moshi.JsonAdapter
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Sends each unsent alias to the identify API with the user's id. The API answers the id it
 * knows for that identity: the alias is then published with its properties due, and when the id
 * differs the SDK takes it as the user's id.
 */
internal class AliasPublisher(
    private val api: IdentifyApi,
    private val aliasProviders: List<AliasProvider>,
    private val userIdProvider: UserIdProvider,
    private val errorAdapter: JsonAdapter<RequestError>,
    private val aliasDao: AliasDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    fun publish(): Completable = aliasDao.unsentAliases()
        .filter { it.isNotEmpty() }
        .concatMapCompletable { aliases ->
            Flowable.fromIterable(aliases).concatMapCompletable { alias ->
                api.identify(IdentifyBody(userIdProvider.userId(), alias.tag, alias.identity))
                    .compose(networkErrorHandler.retryWhenConnected<IdentifyResponse>())
                    .doOnSuccess { response ->
                        // The id changes before the alias counts as sent, so that an engine waiting
                        // for the aliases starts with the resolved user.
                        if (response.welredorId != userIdProvider.userId()) userIdProvider.setUserId(response.welredorId)
                        val current = aliasDao.alias(alias.tag)
                        if (current?.identity == alias.identity && !current.published) {
                            aliasDao.insertAliases(
                                current.copy(welredorId = response.welredorId, published = true, propertiesStale = true)
                            )
                        }
                        logger.v("Alias ${alias.tag} published")
                    }
                    .ignoreElement()
                    .doOnError { logger.e("Unable to publish alias ${alias.tag}", it.mapToWelredorException(errorAdapter)) }
                    .onErrorComplete()
            }
        }
}
