/*
 * Checks that GOUtils maps BaseType.DATE to its singular and plural names, and maps names back to
 * types, with venue as a second case for the reverse lookup.
 */
package com.allevan.android.goevent.goframework

import com.allevan.android.goevent.goframework.util.GOUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GOUtilsTest {
    @Test
    fun dateTypeHasItsOwnNames() {
        assertEquals("date", GOUtils.getNameForType(GOUtils.BaseType.DATE))
        assertEquals("dates", GOUtils.getPluralNameForType(GOUtils.BaseType.DATE))
        assertEquals(GOUtils.BaseType.DATE, GOUtils.getTypeForName("date"))
        assertEquals(GOUtils.BaseType.VENUE, GOUtils.getTypeForName("venue"))
    }
}
