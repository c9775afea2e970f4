/*
 * Maps framework metrics onto named Welredor tracking events. sendMetrics passes the metric's
 * feature name, type and params to trackEvent. trackEvent picks an event by an exact,
 * case-sensitive match on the feature name and then on the type, and adds the app's display label
 * as appName. Nothing is sent unless the partner check passes, so that the Welredor client exists,
 * and the user has consented to the Welredor vendor. User properties are not forwarded, and reset
 * does nothing.
 */
package com.allevan.android.goevent.goframework.metrics.provider

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.EvidonVendor
import com.allevan.android.goevent.goframework.manager.Partner
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.welredor.android.EventProperties
import com.welredor.android.Welredor
import java.util.HashMap
import java.util.UUID

class WelredorMetricsProvider(applicationContext: Application) : MetricsProvider(applicationContext) {
    /**
     * Read only by the Permissions branch, for the stored permission flags.
     */
    private val preferences: SecureSharedPreferences = SecureSharedPreferences("goevent", applicationContext)

    private var welredor: Welredor? = null

    private val consentProvider: ConsentProvider

    /**
     * app name utility
     */
    private val appName = applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString()

    init {
        consentProvider = ConsentProvider.from(applicationContext)

        // The Welredor client is created only for this partner. Otherwise welredor stays null
        // and trackEvent sends nothing.
        if (Partner.isLne()) {
            val sp = SecureSharedPreferences("goevent", context)
            // The stored user id, or an empty string if none is stored, is passed to the client as
            // its identity.
            val userId = sp.getString(GOUtils.getGcUserIdKey(), "")

            //Send here the id of user
            welredor = Welredor(applicationContext,
                    UUID.fromString("00000000-0000-0000-0000-000000000000"),
                    UUID.fromString("00000000-0000-0000-0000-000000000000"), identity = userId)
        }
    }

    override val provider: Provider
        get() = Provider.WELREDOR

    /**
     * Track event from metrics params retrieved on user's interaction
     * Tracker fire event if categories match Welredor categories
     * i.e event artistDetail (featureName "Artist", Type "artist_detail_link")
     */
    private fun trackEvent(appName: String, featureName: String, type: String, params: HashMap<String, String>) {
        // trackEvent checks consent itself as well, apart from the check in sendMetrics.
        if (!consentProvider.isMetricEnabled(EvidonVendor.WELREDOR))
            return

        val tracker = welredor?.eventTracker()

        if (tracker != null) {
            //Track login and registration
            if (featureName.contentEquals("Authentication")) {
                tracker.track("Login", EventProperties.from(
                        Pair("appName", appName),
                        Pair("login", type),
                        Pair("type", params["method"] as Any))
                )
            }

            //Track play
            if (featureName.contentEquals("Streaming")) {
                //Simple player track
                if (type.contentEquals("track_player"))
                    // Only the track_player type is tracked for Streaming, and other types send
                    // nothing.
                    tracker.track("TrackPlayer", EventProperties.from(
                            Pair("appName", appName),
                            Pair("artistName", params["label"] as Any),
                            Pair("trackName", params["item_name"] as Any),
                            Pair("platform", params["content_type"] as Any))
                    )
            }

            //Track permissions
            if (featureName.contentEquals("Permissions")) {
                // Each flag defaults to false when it was never stored, so the event then reports
                // false.
                val locationPermission = preferences.getBoolean(GOUtils.getLocationPermissionKey(), false)
                val notificationPermission = preferences.getBoolean(GOUtils.getNotificationPermissionKey(), false)
                val cameraPermission = preferences.getBoolean(GOUtils.getCameraPermissionKey(), false)

                tracker.track("Permissions", EventProperties.from(
                        Pair("appName", appName),
                        Pair("Permissions", type),
                        Pair("location", locationPermission),
                        Pair("notification", notificationPermission),
                        Pair("camera", cameraPermission))
                )
            }

            //Track artist details and bookmarks
            if (featureName.contentEquals("Artist")) {
                // Any other Artist type sends nothing. For artist_detail_link the type string
                // itself is sent as linkName, and the artist name comes from the origin param
                // rather than item_name.
                if (type.contentEquals("artist_details")) {
                    //Open artist bio
                    tracker.track("ViewArtist", EventProperties.from(
                            Pair("appName", appName),
                            Pair("artistName", params["item_name"] as Any))
                    )
                } else if (type.contentEquals("artist_detail_link")) {
                    //Open artist details
                    tracker.track("LinkArtist", EventProperties.from(
                            Pair("appName", appName),
                            Pair("artistName", params["origin"] as Any),
                            Pair("linkName", type),
                            Pair("destination", params["destination"] as Any))
                    )
                }
            }

            //Track received notifications
            if (featureName.contentEquals("Notifications")) {
                val notificationInfo = arrayOf<Pair<String, Any>>(Pair("appName", appName), Pair("notificationType", type))

                try {
                    // If item_id is absent, the cast to Any throws, and the catch below sends the
                    // event with only appName and notificationType.
                    val notification = notificationInfo.plus(("id" to params["item_id"] as Any))

                    tracker.track("Notification", EventProperties.from(*notification))
                } catch (e: Exception) {
                    tracker.track("Notification", EventProperties.from(*notificationInfo))
                }
            }

            //Track favorite artist manager
            if (featureName.contentEquals("Favorites")) {
                // Any type other than user_favorites_add counts as a removal, so
                // user_favorites_remove, or any unrelated type, is sent as delete.
                val actionType = if (type.contentEquals("user_favorites_add")) "create" else "delete"

                tracker.track("Favorite", EventProperties.from(
                        Pair("appName", appName),
                        Pair("type", actionType),
                        Pair("artistName", params["item_name"] as Any))
                )
            }
        }
    }

    override fun sendMetrics(metrics: GOMetrics) {
        // Both the partner check and Welredor consent must pass before anything is tracked.
        if (!Partner.isLne() || !consentProvider.isMetricEnabled(EvidonVendor.WELREDOR))
            return

        //Get info from params about activity of user
        val featureName = metrics.feature.name
        val type = metrics.type
        val params = metrics.params

        // appName is computed once at construction from the application label.
        trackEvent(appName, featureName, type, params)
    }

    /**
     * The activity is ignored, because Welredor events do not depend on it.
     */
    override fun sendMetrics(metrics: GOMetrics, customActivity: Activity) = sendMetrics(metrics)

    /**
     * User properties are not forwarded to Welredor.
     */
    override fun sendUserProperties(properties: Bundle) {}

    override fun reset() {}

    companion object
}
