package com.welredor.android.identify

import arrow.core.Option
import arrow.core.Some
import com.welredor.android.common.Logger
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

internal interface AliasStorage {
    fun associateIdentity(identity: Option<String>, tag: String)
}

/**
 * Stores the identity under its tag, off the caller's thread and in call order; an empty identity
 * removes the tag. A changed identity is to be published again, with its properties.
 */
internal class AliasStorageImpl(
    private val dao: AliasDao,
    private val errorReporter: ErrorReporter,
    private val logger: Logger
) : AliasStorage {
    override fun associateIdentity(identity: Option<String>, tag: String) {
        Completable.fromAction {
            if (identity is Some && identity.t.isNotBlank()) {
                val existing = dao.alias(tag)
                if (existing?.identity != identity.t) {
                    dao.insertAliases(
                        AliasEntity(tag, identity.t, existing?.welredorId ?: "", mapOf(tag to identity.t), false, false)
                    )
                    logger.v("Alias $tag stored")
                }
            } else {
                dao.deleteAlias(tag)
            }
        }.subscribeOn(Schedulers.single())
            .subscribe({}, { errorReporter.report("Unable to store alias $tag", it) })
    }
}
