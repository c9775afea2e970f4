/*
 * Room access to the events table: insertion with per-user trimming, reactive time-ordered reads
 * of unprocessed and unpublished rows, flag updates and deletes.
 */
package com.welredor.android.event.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
internal abstract class EventDao {
    /**
     * An id already stored keeps its row; the new one is dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(vararg events: EventEntity)

    /**
     * Keeps a user's newest [limit] events; only events already published and processed go.
     */
    @Query(
        """
        DELETE FROM events WHERE userId = :userId AND published = 1 AND processed = 1 AND id NOT IN
        (SELECT id FROM events WHERE userId = :userId ORDER BY time DESC LIMIT :limit)
        """
    )
    /**
     * Example: limit 3 and five rows for a user leave the three newest plus any older row not both
     * published and processed.
     */
    abstract fun trim(userId: String, limit: Int)

    @Transaction
    open fun insertEvents(limit: Int, vararg events: EventEntity) {
        insert(*events)
        // Trims once for each distinct user among the inserted events, inside the same transaction
        // as the insert.
        events.map { it.userId }.distinct().forEach { trim(it, limit) }
    }

    @Query("SELECT * FROM events WHERE userId = :userId AND processed = 1 ORDER BY time")
    abstract fun processedEventsForUser(userId: String): Single<List<EventEntity>>

    @Query("SELECT * FROM events WHERE userId = :userId AND processed = 0 ORDER BY time")
    abstract fun unprocessedEvents(userId: String): Flowable<List<EventEntity>>

    @Query("UPDATE events SET processed = 1 WHERE id IN (:ids)")
    abstract fun setProcessed(ids: List<String>)

    /**
     * The limit is a batch size; the Flowable re-emits as the table changes, so marking rows
     * published brings the next oldest.
     */
    @Query("SELECT * FROM events WHERE published = 0 ORDER BY time LIMIT :limit")
    abstract fun unpublishedEvents(limit: Int): Flowable<List<EventEntity>>

    @Query("UPDATE events SET published = 1 WHERE id IN (:ids)")
    abstract fun setPublished(ids: List<String>)

    /**
     * Events of users other than the current one are dropped once published.
     */
    @Query("DELETE FROM events WHERE userId != :userId AND published = 1")
    abstract fun purgeOtherUsers(userId: String)
}
