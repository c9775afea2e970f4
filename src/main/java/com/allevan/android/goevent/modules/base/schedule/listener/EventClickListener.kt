package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import com.allevan.android.goevent.goframework.model.Event

/** What the event details page's favourite and share buttons do. */
interface EventClickListener {
    fun onEventFavoriteToggle(context: Context, event: Event?)
    fun onEventShare(context: Context, event: Event?)
}
