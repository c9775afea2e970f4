/*
 * The public interface for tracking a named event, with or without properties.
 */
package com.welredor.android

interface EventTracker {
    fun track(eventName: String)
    fun track(eventName: String, properties: EventProperties?)
}
