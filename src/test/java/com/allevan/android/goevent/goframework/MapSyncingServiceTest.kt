/*
 * Runs the map sync the way the app starts it: GOMapManager.update() requests MapSyncingService,
 * and the captured intent is handled on the test thread. Because of that, the manager's state and
 * the files on disk can be checked as soon as the sync returns. One test downloads map 1 from the
 * stub server and unzips it into both the maps path and the resources Maps tree. The other points
 * the server at an unreachable address and expects the error state, with map 1 still queued.
 */
package com.allevan.android.goevent.goframework

import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.map.MapSyncingService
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
class MapSyncingServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("goevent.server", StubServer.start())
        resetSingleton(GOSQLiteProvider::class.java)
    }

    /**
     * Fails unless update() actually starts MapSyncingService. handleIntent then runs the whole
     * sync before returning, so callers can assert straight away.
     */
    private fun sync() {
        shadowOf(app).clearStartedServices()
        GOMapManager.from(app).update()
        val started = shadowOf(app).nextStartedService
        assertEquals(MapSyncingService::class.java.name, started.component!!.className)
        Robolectric.buildIntentService(MapSyncingService::class.java, started).create().handleIntent()
    }

    @Test
    fun downloadsEachMapAndUnzipsItIntoPlace() {
        sync() // map-1's entries in name order: map.json, thumbnail.png, tiles/
        assertEquals(GOMapManager.STATE_DONE, GOMapManager.from(app).state)
        assertTrue(File(GOFileUtils.getMapPath(app), "map-1/thumbnail.png").isFile)
        assertTrue(File(GOFileUtils.getMapPath(app), "map-1/tiles/0_0.png").isFile)
        assertTrue(File(GOFileUtils.getMapPath(app), "map-1/map.json").readText().contains("\"version\":2"))
        // A successful sync empties the list of maps waiting for update.
        assertTrue(GOMapManager.from(app).mapsIdsToUpdate.isEmpty())
        assertTrue(File(GOFileUtils.getResourcesPath(app), "Maps/map-1/map.json").isFile) // the Maps tree that holds waiting_for_merge
    }

    @Test
    fun aFailedDownloadKeepsTheErrorState() {
        System.setProperty("goevent.server", "http://127.0.0.1:9")
        sync()
        assertEquals(GOMapManager.STATE_ERROR, GOMapManager.from(app).state)
        // A failed download leaves map 1 in the list of maps waiting for update.
        assertEquals(listOf(1), GOMapManager.from(app).mapsIdsToUpdate)
    }
}
