/*
 * Stand-in for androidx.room:room-rxjava2 (RxRoom, EmptyResultSetException), which is not served: only what
 * Room's generated DAO code calls. A query's Flowable/Observable runs the query at once and again each time
 * Room's InvalidationTracker reports a change to one of its tables.
 */
package androidx.room

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class EmptyResultSetException(message: String) : RuntimeException(message)

object RxRoom {
    private fun changes(db: RoomDatabase, tableNames: Array<String>): Flowable<Unit> =
        Flowable.create({ emitter ->
            val observer = object : InvalidationTracker.Observer(tableNames) {
                override fun onInvalidated(tables: Set<String>) {
                    emitter.onNext(Unit)
                }
            }
            db.invalidationTracker.addObserver(observer)
            emitter.setCancellable { db.invalidationTracker.removeObserver(observer) }
            emitter.onNext(Unit)
        }, BackpressureStrategy.LATEST)

    @JvmStatic
    fun <T : Any> createFlowable(
        db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, callable: Callable<T>
    ): Flowable<T> {
        val scheduler = Schedulers.from(if (inTransaction) db.transactionExecutor else db.queryExecutor)
        return changes(db, tableNames).subscribeOn(scheduler).observeOn(scheduler)
            .concatMapMaybe { io.reactivex.Maybe.fromCallable(callable) }
    }

    /**
     * Runs the query on the subscribing thread; the generated code throws EmptyResultSetException itself.
     */
    @JvmStatic
    fun <T : Any> createSingle(callable: Callable<T>): Single<T> = Single.fromCallable(callable)

    @JvmStatic
    fun <T : Any> createObservable(
        db: RoomDatabase, inTransaction: Boolean, tableNames: Array<String>, callable: Callable<T>
    ): Observable<T> = createFlowable(db, inTransaction, tableNames, callable).toObservable()
}
