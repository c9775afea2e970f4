/*
 * Room access to the tpd_usage table. Usage rows are inserted, the unpublished ones are streamed,
 * and rows are flagged published by id.
 */
package com.welredor.android.thirdparty.db

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Index
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import io.reactivex.Flowable

/**
 * Room table "tpd_usage": a third-party trait that activated a query, once per day.
 */
@Entity(tableName = "tpd_usage", indices = [Index(value = ["queryId", "provider", "trait", "day"], unique = true)])
internal data class TpdUsageEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val queryId: String,
    val provider: String,
    val trait: String,
    val day: String,
    val published: Boolean
)

@Dao
internal interface TpdUsageDao {
    /**
     * The unique index on query, provider, trait and day turns a repeated row into a silent no-op
     * instead of a failure.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg usage: TpdUsageEntity)

    /**
     * Emits again whenever the table changes, so both a new row and a publish flag update yield a
     * fresh list.
     */
    @Query("SELECT * FROM tpd_usage WHERE published = 0")
    fun unpublished(): Flowable<List<TpdUsageEntity>>

    @Query("UPDATE tpd_usage SET published = 1 WHERE id IN (:ids)")
    fun setPublished(ids: List<Long>)
}
