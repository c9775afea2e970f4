/*
 * Expects a discover cell's model type to change from 1 to 3 once it is marked as a headliner.
 */
package com.allevan.android.goevent.modules

import com.allevan.android.goevent.modules.base.discover.models.CellModel
import org.junit.Assert.assertEquals
import org.junit.Test

class DiscoverCellModelTest {
    @Test
    fun headlinerCellsTakeTheHeadlinerModelType() {
        // A new cell starts out as not a headliner.
        val cell = CellModel()
        assertEquals(1, cell.modelType)
        cell.isHeadliner = true
        assertEquals(3, cell.modelType)
    }
}
