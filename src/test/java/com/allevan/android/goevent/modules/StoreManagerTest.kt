/*
 * Dispatches one action to the app's store and checks both the in-memory state and the copy saved
 * in secure preferences under the root state key.
 */
package com.allevan.android.goevent.modules

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.SetCustomValue
import com.allevan.android.goevent.modules.store.StoreManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun dispatchedCustomValuePassesTheLoggingMiddlewaresAndIsKept() {
        // SetCustomValue carries a key and a JSON text, and the value is expected back as the raw
        // string, not parsed.
        StoreManager.from(app).store.dispatch(SetCustomValue("pt_tags", """["VIP"]"""))

        assertEquals("""["VIP"]""", StoreManager.from(app).store.state!!.customValues["pt_tags"])
        val saved = SecureSharedPreferences("goevent", app).getString(GOUtils.getRootStateKey(), null)
        // The saved state is a JSON object whose custom values sit as top-level string fields.
        assertEquals("""["VIP"]""", JSONObject(saved!!).getString("pt_tags"))
    }
}
