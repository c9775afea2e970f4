/*
 * Lists web view modules with their URL path; toString returns the path, and REDIRECTION reuses
 * REGISTRATION's path.
 */
package com.telrenia

enum class PTGOWebViewModule(val urlPath: String) {
    REGISTRATION(""),
    REDIRECTION(REGISTRATION.urlPath),
    MICROSITE("index"),
    RESERVATION("reserve"),
    PHOTOS("media"),
    BADGES("badges");

    override fun toString(): String {
        return urlPath
    }
}
