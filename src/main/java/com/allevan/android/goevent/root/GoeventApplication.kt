package com.allevan.android.goevent.root

import android.app.Application
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * The app: registers the analytics manager for the activities' lifecycles; flushManagers() drops the managers'
 * cached data (after a language change or an update), so they reload it.
 */
class GoeventApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(GOAnalyticsManager.from(this))
    }

    fun flushManagers() {
        listOf(GOConfigManager.from(this), GOTextManager.from(this), GOColorManager.from(this), GOAnalyticsManager.from(this))
            .forEach { it.flush(this) }
    }
}
