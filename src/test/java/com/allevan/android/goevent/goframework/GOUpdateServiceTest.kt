/*
 * Drives the over-the-air update from start to finish against the stub server.
 * GOUpdateManager.update() starts a GOUpdateService intent, which the test runs by hand while it
 * listens for the service's local progress broadcasts. It then checks the installed database
 * version, the new images, the removal of the deprecated database and the map sync that follows. A
 * second test calls the images updater task directly and expects work only when the published
 * version is newer than the stored one. Each test restarts the stub server and clears the cached
 * SQLite provider, so no state carries over from an earlier test's application.
 */
package com.allevan.android.goevent.goframework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.AppLauncher
import com.allevan.android.goevent.goframework.map.MapSyncingService
import com.allevan.android.goevent.goframework.ota.GOAbstractUpdaterTask
import com.allevan.android.goevent.goframework.ota.GOImagesUpdaterTask
import com.allevan.android.goevent.goframework.ota.GOUpdateService
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOFileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GOUpdateServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val versionUrl = "https://updates.example/2021/latest/version"

    @Before
    fun setUp() {
        // Both server properties are set before installProviders, so anything built during
        // installation already sees the stub server's addresses.
        System.setProperty("goevent.server", StubServer.start())
        System.setProperty("pt.endpoint", StubServer.baseUrl + "/api/")
        AppLauncher.installProviders(app)
        // Clears the cached GOSQLiteProvider so the database opened below belongs to this test's
        // application.
        resetSingleton(GOSQLiteProvider::class.java)
    }

    @Test
    fun updateInstallsTheNewScheduleAndImagesThenSyncsTheMaps() {
        // Opens the current database before updating; the test later expects the old
        // goevent_0_14.db file to be removed as deprecated.
        GOSQLiteProvider.getInstance(app).database
        val otaTypes = mutableListOf<Int>()
        var finished = false
        // Records the OTA type of each progress broadcast in arrival order. The finished flag
        // latches: once any broadcast sets it, the || keeps it true even if later broadcasts leave
        // it out.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.hasExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE"))
                    otaTypes += intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1)
                finished = finished || intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false)
            }
        }, IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"))

        // Clears earlier recorded service starts so nextStartedService returns the one that
        // update() starts.
        shadowOf(app).clearStartedServices()
        GOUpdateManager.from(app).update()
        val started = shadowOf(app).nextStartedService
        assertEquals(GOUpdateService::class.java.name, started.component!!.className)
        // Robolectric does not run a started service by itself, so the captured intent is handed
        // to a built GOUpdateService and handled on this thread.
        Robolectric.buildIntentService(GOUpdateService::class.java, started).create().handleIntent()
        // waitFor drains work posted back to the main looper until a broadcast carries the
        // finished flag.
        waitFor { finished }

        assertEquals(listOf(0, 1, 2), otaTypes) // schedule, images, PT preload
        // After the update, both the schedule database and the images record the published version
        // 15.
        assertEquals(15, GOUpdateManager.from(app).currentDatabaseVersion)
        assertEquals(15, GOUpdateService.getCurrentImagesVersion(app))
        // Reads artist 3's title from the database the provider now serves, to check that it holds
        // the new schedule's content.
        GOSQLiteProvider.getInstance(app).database.rawQuery("SELECT title FROM Artists WHERE _id = 3", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("Late Addition", it.getString(0))
        }
        assertTrue(File(GOFileUtils.getImagesPath(app), "lanterns.png").isFile)
        // With version 15 current, deleting deprecated databases must remove the file named for
        // version 14.
        GOSQLiteProvider.getInstance(app).deleteDeprecatedDatabases()
        assertTrue(!app.getDatabasePath("goevent_0_14.db").exists())
        // The new schedule lists map 1 in version 2: the map sync is started.
        assertEquals(MapSyncingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Map 1 stays queued for update after the schedule install.
        assertEquals(listOf(1), GOMapManager.from(app).mapsIdsToUpdate)
    }

    @Test
    fun aTaskHasWorkOnlyForANewerPublishedVersion() {
        // Names the preference holding the stored images version, which each run compares against
        // the published one.
        val key = "current_image_version_woohah-2021"
        // Each call builds a fresh task with the same key, so a later run sees the version an
        // earlier run stored; %d in the data URL takes the version number.
        fun run() = GOImagesUpdaterTask(app, versionUrl, "https://updates.example/2021/latest/data-v%d.zip", key).run()
        // Starts from the bundled images version, so the published 15 counts as newer and the
        // first run does work.
        GOUpdateService.initialiseImagesVersionToBundleVersion(app)
        assertEquals(GOAbstractUpdaterTask.Result.DONE, run())
        assertEquals(15, GOUpdateService.getCurrentImagesVersion(app))
        // The stored version now equals the published 15, so a second run finds nothing to do.
        assertEquals(GOAbstractUpdaterTask.Result.NOTHING_TO_DO, run())
        // The server property now points at a local address where nothing answers. A task with a
        // key that has no stored version still reports NOTHING_TO_DO rather than failing.
        System.setProperty("goevent.server", "http://127.0.0.1:9")
        assertEquals(GOAbstractUpdaterTask.Result.NOTHING_TO_DO,
            GOImagesUpdaterTask(app, versionUrl, "https://updates.example/2021/latest/data-v%d.zip", "other_key").run())
    }
}
