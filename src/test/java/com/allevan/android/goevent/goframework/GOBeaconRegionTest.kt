/*
 * Checks that reading beacon regions from JSON keeps only active regions that have both major and
 * minor values and at least one trigger with a known type and a content id.
 */
package com.allevan.android.goevent.goframework

import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GOBeaconRegionTest {
    private val uuid = "f7826da6-4fa2-4e98-8024-bc5b71e0893e"

    @Test
    fun onlyActiveCompleteRegionsWithAValidTriggerAreKept() {
        // Region 1 is kept, with only its enter trigger that has h1. Region 2 is inactive, region
        // 3 has no minor, region 4's only trigger lacks a content id, and region 5 has no
        // triggers.
        val json = """[
          {"is_active": true, "uuid": "$uuid", "major": 1, "minor": 2,
           "triggers": [{"type": "enter", "html_content_id": "h1"}, {"type": "enter"}, {"type": "fly", "html_content_id": "h2"}]},
          {"is_active": false, "uuid": "$uuid", "major": 1, "minor": 3, "triggers": [{"type": "exit", "html_content_id": "h3"}]},
          {"is_active": true, "uuid": "$uuid", "major": 1, "triggers": [{"type": "exit", "html_content_id": "h4"}]},
          {"is_active": true, "uuid": "$uuid", "major": 1, "minor": 4, "triggers": [{"type": "exit"}]},
          {"is_active": true, "uuid": "$uuid", "major": 1, "minor": 5}
        ]"""
        val regions = GOBeaconRegionProvider.readRegions<Any>(RuntimeEnvironment.getApplication(), json)
        // The identifier joins a fixed prefix, the uuid, the major and the minor with underscores.
        assertEquals(listOf("woohah/2021_${uuid}_1_2"), regions.map { it.identifier })
        assertEquals(listOf("h1"), regions[0].triggers.map { it.htmlContentId })
    }
}
