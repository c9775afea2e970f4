/*
 * Room access to the aliases table keyed by tag, with reactive lists of unsent aliases and of
 * published ones whose properties are still due.
 */
package com.welredor.android.identify.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.identify.db.model.AliasInfo
import io.reactivex.Flowable

@Dao
internal interface AliasDao {
    @Query("SELECT tag, identity FROM aliases")
    fun aliases(): Flowable<List<AliasInfo>>

    @Query("SELECT * FROM aliases WHERE published = 0")
    fun unsentAliases(): Flowable<List<AliasEntity>>

    @Query("SELECT * FROM aliases WHERE published = 1 AND propertiesStale = 1")
    fun stalePropertyAliases(): Flowable<List<AliasEntity>>

    /**
     * REPLACE overwrites the row with the same tag, which is how identities and flags get updated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAliases(vararg aliases: AliasEntity)

    /**
     * Null when no alias has that tag.
     */
    @Query("SELECT * FROM aliases WHERE tag = :tag")
    fun alias(tag: String): AliasEntity?

    @Query("DELETE FROM aliases WHERE tag = :tag")
    fun deleteAlias(tag: String)
}
