/*
 * Room access to the metrics table. Rows are inserted one at a time, read as a stream in id order
 * up to a limit, and deleted by a list of ids.
 */
package com.welredor.android.metrics.db

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.TypeConverters
import com.welredor.android.common.room.converters.DateConverter
import io.reactivex.Flowable
import java.util.Date

/**
 * Room table "metrics": sampled metrics waiting to be published.
 */
@Entity(tableName = "metrics")
@TypeConverters(DateConverter::class)
internal data class MetricEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val userId: String,
    val name: String,
    val value: Long,
    val time: Date
)

@Dao
internal interface MetricDao {
    @Insert
    fun insert(metric: MetricEntity)

    @Query("SELECT * FROM metrics ORDER BY id LIMIT :limit")
    fun metrics(limit: Int): Flowable<List<MetricEntity>>

    @Query("DELETE FROM metrics WHERE id IN (:ids)")
    fun delete(ids: List<Long>)
}
