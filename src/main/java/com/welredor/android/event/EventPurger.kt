package com.welredor.android.event

import com.welredor.android.event.db.EventDao
import com.welredor.android.identify.UserIdProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * When the user changes, the published events of other users are deleted.
 */
internal class EventPurger(
    private val identityProvider: UserIdProvider,
    private val dao: EventDao
) {
    fun monitor(): Completable = identityProvider.userIdObservable()
        .observeOn(Schedulers.io())
        .doOnNext { dao.purgeOtherUsers(it) }
        .ignoreElements()
}
