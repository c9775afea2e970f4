/*
 * Checks the artist-details metric's feature, event type and parameter map.
 */
package com.allevan.android.goevent.goframework.metrics

import org.junit.Assert.assertEquals
import org.junit.Test

class GOMetricsTest {
    @Test
    fun artistDetailsCarriesItsTypeAndParameters() {
        // A null origin should appear as an empty string in the parameters rather than be dropped.
        val m = GOMetrics.Artist.artistDetails("42", "Band", null)
        assertEquals(GOMetrics.GOFeature.Artist, m.feature)
        assertEquals(GOMetrics.EventKey.artistDetails, m.type)
        assertEquals(mapOf(GOMetrics.Key.itemId to "42", GOMetrics.Key.itemName to "Band", GOMetrics.Key.origin to ""), m.params)
    }
}
