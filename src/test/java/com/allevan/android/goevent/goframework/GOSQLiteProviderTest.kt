/*
 * Tests how GOSQLiteProvider opens, copies and deletes the shipped schedule database, with its
 * singleton reset before each test. Opening must replace a stale version 13 setup with the bundled
 * version 14 and record 14. Deprecated files must be removed while the current one stays, and
 * delete must remove the file and reset the stored version. A copy that fails from missing assets
 * or full storage must throw without recording a version or leaving a file.
 */
package com.allevan.android.goevent.goframework

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.database.sqlite.SQLiteException
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.ota.GOUpdateService
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class GOSQLiteProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reset before each test, so getInstance builds a new provider with the context that the test
     * passes in.
     */
    @Before
    fun setUp() = resetSingleton(GOSQLiteProvider::class.java)

    @Test
    fun opensTheShippedScheduleForTheLanguageAndDeletesTheOldVersions() {
        // Sets up an older install: an empty version 13 file plus a stored version of 13.
        app.openOrCreateDatabase("goevent_0_13.db", 0, null).close()
        SecureSharedPreferences("goevent", app).edit().putInt("current_database_version_woohah-2021", 13).commit()

        val db = GOSQLiteProvider.getInstance(app).database
        db.rawQuery("SELECT title FROM Artists ORDER BY _id", null).use {
            assertEquals(2, it.count)
            it.moveToFirst()
            assertEquals("The Lanterns", it.getString(0))
        }
        assertEquals(14, db.version)
        assertEquals(14, GOUpdateManager.from(app).currentDatabaseVersion)

        // The version 13 file counts as deprecated and goes, while the version 14 file just opened
        // stays.
        GOSQLiteProvider.getInstance(app).deleteDeprecatedDatabases()
        assertFalse(app.getDatabasePath("goevent_0_13.db").exists())
        assertTrue(app.getDatabasePath("goevent_0_14.db").exists())

        GOSQLiteProvider.getInstance(app).delete()
        assertFalse(app.getDatabasePath("goevent_0_14.db").exists())
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateManager.from(app).currentDatabaseVersion)
    }

    @Test
    fun aMissingBundleDatabaseIsCopiedAgainWithoutMarkingItDeprecated() {
        // Stores the bundle version before any file exists, so the file is missing while the
        // stored version already matches. The copy must still happen, and the new file must not be
        // treated as deprecated.
        GOUpdateService.initialiseDatabaseVersionToBundleVersion(app)
        GOSQLiteProvider.getInstance(app).database
        GOSQLiteProvider.getInstance(app).deleteDeprecatedDatabases()
        assertTrue(app.getDatabasePath("goevent_0_14.db").exists())
    }

    @Test
    fun aFailedCopyOfTheShippedScheduleIsNeitherOpenedNorStamped() {
        // An empty AssetManager leaves the shipped file unreadable, so the copy fails before
        // anything is written.
        val noAssets = object : ContextWrapper(app) { override fun getAssets() = AssetManager() }
        assertThrows(SQLiteException::class.java) { GOSQLiteProvider.getInstance(noAssets).database }
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateManager.from(app).currentDatabaseVersion)

        // Full storage: the shipped schedule fits in the copy's buffer, so its one write fails.
        resetSingleton(GOSQLiteProvider::class.java)
        val copy = File(Files.createTempDirectory("databases").toFile(), "goevent_0_14.db")
        // /dev/full accepts an open for writing, but every write fails with no space left. The
        // link therefore makes the copy's write fail on a Linux-like system.
        Files.createSymbolicLink(copy.toPath(), Paths.get("/dev/full"))
        // Only the database path is redirected; every other call reaches the application.
        val fullStorage = object : ContextWrapper(app) { override fun getDatabasePath(name: String) = File(copy.parent, name) }
        val failure = assertThrows(SQLiteException::class.java) { GOSQLiteProvider.getInstance(fullStorage).database }
        assertEquals("Copy of the database from the assets failed", failure.message)
        // exists() follows the link, and /dev/full always exists, so this passes only if the link
        // itself was removed after the failed copy.
        assertFalse(copy.exists())
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateManager.from(app).currentDatabaseVersion)
    }
}
