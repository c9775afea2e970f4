/*
 * Estimates walking minutes to a place from the newest last-known fix among the enabled providers,
 * without asking for new location updates. One manager is cached per application context.
 */
package com.allevan.android.goevent.goframework.manager

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * The device's position, for walking times to places.
 */
class GOLocationManager private constructor(private val context: Context) : GOManager {

    /** Minutes to walk (5 km/h) from the last known position to [position]; Float.MAX_VALUE with no position. */
    fun timeValueToWalkTo(position: Location?, activity: Activity?): Float {
        val here = lastLocation() ?: return Float.MAX_VALUE
        if (position == null) return Float.MAX_VALUE
        // The distance in metres is divided by 5000/60, about 83.3 metres a minute, so 1000 m
        // gives 12 minutes.
        return here.distanceTo(position) / WALK_METERS_PER_MINUTE
    }

    private fun lastLocation(): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // Without location permission, getLastKnownLocation throws SecurityException. That
            // case and the case with no fix both give null, and the caller then returns
            // Float.MAX_VALUE.
            lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    override fun flush(context: Context?) {}

    companion object {
        private const val WALK_METERS_PER_MINUTE = 5000f / 60f
        private var instance: GOLocationManager? = null

        @JvmStatic
        @Synchronized
        fun from(context: Context): GOLocationManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: GOLocationManager(app).also { instance = it }
        }
    }
}
