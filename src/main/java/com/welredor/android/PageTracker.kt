/*
 * The lifecycle of one tracked page: pause, resume, close, page events and the percentage viewed.
 */
package com.welredor.android

interface PageTracker {
    fun close()
    fun pause()
    fun resume()
    fun track(eventName: String)
    fun track(eventName: String, properties: EventProperties?)
    fun updatePercentageViewed(percentage: Float)
}
