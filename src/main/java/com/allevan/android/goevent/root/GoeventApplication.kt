package com.allevan.android.goevent.root

import android.app.Application
import com.allevan.android.goevent.goframework.evidon.GOCrashTracker
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.GOUpdateManager

/**
 * The app: registers the analytics manager for the activities' lifecycles; flushManagers() drops the managers'
 * cached data (after a language change or an update), so they reload it.
 */
class GoeventApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The settings of this app, for the readers that ask without a context (Partner)
        GOConfigManager.from(this)
        registerActivityLifecycleCallbacks(GOAnalyticsManager.from(this))
        // Crash reports, with the crash-reporting consent
        GOCrashTracker.from(this).setup()
        // The over-the-air update (schedule, images, then the maps).
        GOUpdateManager.from(this).update()
    }

    fun flushManagers() {
        listOf(GOConfigManager.from(this), GOTextManager.from(this), GOColorManager.from(this), GOAnalyticsManager.from(this))
            .forEach { it.flush(this) }
    }
}
