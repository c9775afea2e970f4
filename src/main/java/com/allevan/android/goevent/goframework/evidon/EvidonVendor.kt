/*
 * Lists the tracked vendors, each with a numeric id, a display title and a flag marking it
 * essential.
 */
package com.allevan.android.goevent.goframework.evidon

enum class EvidonVendor(val id: Int, val title: String, val isEssential: Boolean = false) {
    FIREBASE(5250, "Firebase Analytics"),
    SEGMENT(1440, "Segment"),
    QUANTCAST(139, "Quantcast"),
    WELREDOR(5088, "Welredor"),
    CROWD_CONNECTED(6387, "Crowd Connected"),
    ADMOB(464, "AdMob"),

    /**
     * Only these last three pass true, so they alone are essential.
     */
    GMAPS(6423, "Google Maps", true),
    CRASHLYTICS(3140, "Crashlytics", true),
    SPOTIFY(1816, "Spotify", true)
}
