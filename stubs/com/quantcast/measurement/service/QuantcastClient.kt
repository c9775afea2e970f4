// Stand-in for the Quantcast measurement SDK (com.quantcast.android.measurement, not served): keeps the open
// session (started by an activity's start, ended by its stop) and the events logged while it is open.
package com.quantcast.measurement.service

import android.app.Activity

object QuantcastClient {
    var apiKey: String? = null
        private set
    var userId: String? = null
        private set
    var activeActivities = 0
        private set
    val events = mutableListOf<String>()

    @JvmStatic
    fun activityStart(activity: Activity, apiKey: String, userId: String?) {
        this.apiKey = apiKey
        this.userId = userId
        activeActivities++
    }

    @JvmStatic
    fun activityStop() {
        if (activeActivities > 0) activeActivities--
    }

    @JvmStatic
    fun logEvent(name: String) {
        if (activeActivities > 0) events.add(name)
    }
}
