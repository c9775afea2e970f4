package com.allevan.android.goevent.goframework.listener

import android.view.View
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper

/**
 * Opens a promoted link: an "internal://" link through the app's own screens when it is valid,
 * any other link as a URL.
 */
open class LinkPromotionClickListener(open val link: String) : View.OnClickListener {

    override fun onClick(view: View?) {
        val context = view?.context ?: return
        val intent = if (link.startsWith("internal://")) {
            if (GOInternalUrlHelper.isValid(context, link)) GOInternalUrlHelper.getIntent(context, link) else null
        } else {
            GOIntentHelper.getUrlIntent(context, link)
        }
        intent?.let { context.startActivity(it) }
    }
}
