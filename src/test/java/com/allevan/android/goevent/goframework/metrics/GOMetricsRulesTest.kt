/*
 * Expects the schedule artist-view metric to keep only the date part of its SQLite-style
 * timestamp.
 */
package com.allevan.android.goevent.goframework.metrics

import org.junit.Assert.assertEquals
import org.junit.Test

class GOMetricsRulesTest {
    @Test
    fun scheduleArtistViewSendsTheDayOfItsSqliteDate() {
        // The timestamp 2021-07-01 20:30:00 should come back as contentType 2021-07-01 with the
        // time cut off, and the fourth argument should become the method.
        val m = GOMetrics.Schedule.scheduleArtistView("7", "Band", "2021-07-01 20:30:00", "on")
        assertEquals(GOMetrics.GOFeature.Schedule, m.feature)
        assertEquals("schedule_artist_view", m.type)
        assertEquals(mapOf(GOMetrics.Key.itemId to "7", GOMetrics.Key.itemName to "Band",
            GOMetrics.Key.contentType to "2021-07-01", GOMetrics.Key.method to "on"), m.params)
    }
}
