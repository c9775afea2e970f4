/*
 * Runs the parent link-promotion click handling, then reports a discover header click carrying the
 * link and content type to analytics.
 */
package com.allevan.android.goevent.goframework.listener

import android.content.Context
import android.view.View

import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.metrics.GOMetrics

class HeaderClickListener(override val link: String, val contentType: String) :
        LinkPromotionClickListener(link) {

    override fun onClick(view: View?) {
        super.onClick(view)

        // No metric is sent when the view or its context is null.
        view?.context?.let {
            GOAnalyticsManager.from(it).sendMetrics(
                    GOMetrics.Discover.discoverHeaderClick(link, contentType))
        }
    }
}
