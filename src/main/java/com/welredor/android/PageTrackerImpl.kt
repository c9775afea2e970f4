/*
 * Keeps a page's timing in start, pausedAt and pausedFor. Pause, resume, close and percentage
 * updates run under the object's lock. Every event goes through the EventTracker with the page
 * properties merged in.
 */
package com.welredor.android

import android.net.Uri
import com.welredor.android.context.ClientContextProviderImpl

/**
 * Tracks one page: a view event when created, pause/resume events, and a close event with the
 * time spent on the page (paused time left out) and the largest percentage viewed.
 */
internal class PageTrackerImpl(
    private val eventTracker: EventTracker,
    private val clientContextProvider: ClientContextProviderImpl,
    private val properties: EventProperties?,
    private val name: String?,
    private val uri: Uri?,
    private val referrer: Uri?,
    private val currentTime: () -> Long
) : PageTracker {
    private val start = currentTime()
    private var pausedAt: Long? = null
    private var pausedFor = 0L
    private var percentageViewed = 0f
    private var closed = false

    /**
     * Kotlin runs initialisers in order, so the fields above are set before the view event is
     * tracked.
     */
    init {
        clientContextProvider.title = name
        clientContextProvider.url = uri
        clientContextProvider.referrer = referrer
        track(PAGE_VIEW)
    }

    /**
     * Later entries win: page fields override the tracker's properties, and extra overrides both;
     * for example, an extra "page_title" replaces name.
     */
    private fun pageProperties(extra: Map<String, Any>): EventProperties {
        val page = mutableMapOf<String, Any>()
        properties?.properties?.let { page.putAll(it) }
        name?.let { page["page_title"] = it }
        uri?.let { page["page_url"] = it.toString() }
        referrer?.let { page["page_referrer"] = it.toString() }
        page.putAll(extra)
        return EventProperties(page)
    }

    @Synchronized
    override fun close() {
        if (closed) return
        // An open pause is ended first, so it counts in pausedFor. For example, start 0, paused at
        // 10 and closed at 30 gives pausedFor 20 and time_on_page 10.
        resume()
        closed = true
        track(
            PAGE_CLOSE,
            EventProperties.from(
                "time_on_page" to currentTime() - start - pausedFor,
                "percentage_viewed" to percentageViewed
            )
        )
    }

    @Synchronized
    override fun pause() {
        // A repeated pause keeps the first pause time, and after close no pause is recorded.
        if (closed || pausedAt != null) return
        pausedAt = currentTime()
        track(PAGE_PAUSE)
    }

    @Synchronized
    override fun resume() {
        // When not paused this returns without sending an event; after close it always does so.
        val since = pausedAt ?: return
        pausedFor += currentTime() - since
        pausedAt = null
        track(PAGE_RESUME)
    }

    override fun track(eventName: String) = track(eventName, null)

    /**
     * Not synchronized, and still sends events after close.
     */
    override fun track(eventName: String, properties: EventProperties?) {
        eventTracker.track(eventName, pageProperties(properties?.properties ?: emptyMap()))
    }

    @Synchronized
    override fun updatePercentageViewed(percentage: Float) {
        // Keeps the highest value seen, so scrolling back up does not lower it.
        percentageViewed = maxOf(percentageViewed, percentage)
    }

    companion object {
        const val PAGE_VIEW = "page_view"
        const val PAGE_PAUSE = "page_pause"
        const val PAGE_RESUME = "page_resume"
        const val PAGE_CLOSE = "page_close"
    }
}
