package com.allevan.android.goevent.goframework

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.metrics.GOMetrics

/**
 * Base of the app's screens: shown in its activity's container, or as a dialog through show().
 */
open class GOFragment : DialogFragment() {

    /** The screen-view metric sent when the screen shows, if any. */
    open fun getViewMetric(): GOMetrics? = null

    override fun onResume() {
        super.onResume()
        getViewMetric()?.let { GOAnalyticsManager.from(requireActivity()).sendMetrics(it, requireActivity()) }
    }

    open fun isFastBackgroundDrawingRequested(): Boolean = false

    /** A deeplink for this screen; true when the screen handled it. */
    open fun onDeeplinkFound(deeplink: Uri, params: Bundle?): Boolean = false

    /** Shows a new fragment of the class in the hosting activity, in place of this screen. */
    fun replaceFragment(clzz: Class<out Fragment>, args: Bundle?) {
        (activity as? GOFragmentActivity)?.replaceFragment(clzz, args)
    }

    fun replaceFragment(from: Fragment, clzz: Class<out Fragment>, args: Bundle?) {
        (from.activity as? GOFragmentActivity)?.replaceFragment(clzz, args)
    }
}
