/*
 * Base screen that decides, once its view exists, whether to show data or sync. A receiver bound
 * to the main looper is attached in onViewCreated and detached in onDestroyView, so results
 * arriving while the view is gone are dropped instead of reaching a destroyed view. Subclasses
 * override the open hooks; with the defaults the screen never syncs and shows data at once.
 */
package com.allevan.android.goevent.goframework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver

/**
 * A screen whose data a service syncs: when outdated it starts getSyncingIntent() with a result receiver under
 * EXTRA_RECEIVER and shows loading; the service's Activity.RESULT_OK shows the data, any other code the error.
 */
open class GOSyncingFragment : GOFragment(), GCDetachableResultReceiver.Receiver {

    /**
     * The main-looper handler makes onReceiveResult run on the UI thread, whatever thread the
     * service answers from.
     */
    private val receiver = GCDetachableResultReceiver(Handler(Looper.getMainLooper()))

    protected open fun getSyncingIntent(): Intent? = null

    protected open fun isFragmentRetained(): Boolean = false

    protected open fun isOutdated(): Boolean = false

    protected open fun onShowData(animated: Boolean, args: Bundle?) {}

    protected open fun onShowError(animated: Boolean, args: Bundle?) {}

    protected open fun onShowLoading(animated: Boolean, args: Bundle?) {}

    fun inflate(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): View =
        inflater.inflate(layoutId, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        retainInstance = isFragmentRetained()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        receiver.setReceiver(this)
        val intent = getSyncingIntent()
        // Both conditions are needed: an outdated screen without a syncing intent falls back to
        // showing its current data.
        if (isOutdated() && intent != null) {
            onShowLoading(true, arguments)
            // The receiver travels as a parcelable extra, so the service can answer through it.
            requireContext().startService(intent.putExtra(EXTRA_RECEIVER, receiver))
        } else {
            onShowData(true, arguments)
        }
    }

    override fun onDestroyView() {
        receiver.setReceiver(null)
        super.onDestroyView()
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == Activity.RESULT_OK) onShowData(true, resultData) else onShowError(true, resultData)
    }

    companion object {
        const val EXTRA_RECEIVER = "com.allevan.android.goevent.extra.RECEIVER"
    }
}
