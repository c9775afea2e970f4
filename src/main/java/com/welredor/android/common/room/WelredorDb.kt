/*
 * Room database for the SDK, with one DAO per table for events, aliases, errors, metrics and
 * third-party data usage. The schema is version 3 and no schema file is exported. MIGRATION_2_3
 * upgrades a version-2 database by creating the tpd_usage table and its index.
 */
package com.welredor.android.common.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.welredor.android.errorreporting.db.ErrorDao
import com.welredor.android.errorreporting.db.model.ErrorEntity
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.metrics.db.MetricEntity
import com.welredor.android.thirdparty.db.TpdUsageDao
import com.welredor.android.thirdparty.db.TpdUsageEntity

@Database(
    entities = [EventEntity::class, AliasEntity::class, ErrorEntity::class, MetricEntity::class, TpdUsageEntity::class],
    version = 3,
    exportSchema = false
)
internal abstract class WelredorDb : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun aliasDao(): AliasDao
    abstract fun errorDao(): ErrorDao
    abstract fun metricDao(): MetricDao
    abstract fun tpdDao(): TpdUsageDao

    companion object {
        /**
         * Version 3 added the third-party data usage table.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(TPD_USAGE_TABLE)
                db.execSQL(TPD_USAGE_INDEX)
            }
        }

        /**
         * This SQL must match the table Room derives from TpdUsageEntity, because Room checks the
         * schema after migrating and fails to open on a mismatch. IF NOT EXISTS makes a rerun
         * harmless.
         */
        private const val TPD_USAGE_TABLE = "CREATE TABLE IF NOT EXISTS `tpd_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `queryId` TEXT NOT NULL, `provider` TEXT NOT NULL, `trait` TEXT NOT NULL, `day` TEXT NOT NULL, `published` INTEGER NOT NULL)"
        /**
         * The index is unique over (queryId, provider, trait, day), so the table holds at most one
         * row for each such combination.
         */
        private const val TPD_USAGE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS `index_tpd_usage_queryId_provider_trait_day` ON `tpd_usage` (`queryId`, `provider`, `trait`, `day`)"
    }
}
