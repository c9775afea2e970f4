/*
 * Room queries over the errors table, used to insert, count, publish and prune error rows by time
 * and published flag.
 */
package com.welredor.android.errorreporting.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.TypeConverters
import com.welredor.android.common.room.converters.DateConverter
import com.welredor.android.errorreporting.db.model.ErrorEntity
import io.reactivex.Flowable
import java.util.Date

@Dao
@TypeConverters(DateConverter::class)
internal interface ErrorDao {

    @Insert
    fun reportError(error: ErrorEntity): Long

    /**
     * Only rows with published = 0 are returned; setReported moves a row out of this set by id.
     */
    @Query(
        """
        SELECT * FROM errors
        WHERE published = 0
        """
    )
    @Transaction
    fun unpublishedErrors(): Flowable<List<ErrorEntity>>

    @Query(
        """
        UPDATE errors SET published = 1
        WHERE id = :errorId
        """
    )
    fun setReported(errorId: Long)

    /**
     * Counts rows by time alone, whether published or not.
     */
    @Query(
        """
        SELECT count(*) FROM errors
        WHERE time >= :fromTime
        """
    )
    fun countErrors(fromTime: Date): Flowable<Int>

    /**
     * Deletes every row strictly older than fromTime, published or not.
     */
    @Query(
        """
        DELETE FROM errors
        WHERE id IN ( SELECT id
                      FROM errors
                      WHERE time < :fromTime)
    """
    )
    fun dropErrors(fromTime: Date)

    @Query(
        """
        DELETE FROM errors
    """
    )
    fun deleteAllErrors()
}
