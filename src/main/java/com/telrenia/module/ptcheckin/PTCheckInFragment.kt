/*
 * Shows one module's check-in screen and tells the host, through ICheckInListener, when the screen
 * is tapped or should close. The arguments supply the module id, a display duration in
 * milliseconds and the tap-to-dismiss flag. The view model loads the check-in, and each successful
 * result fills the image, background and texts, then restarts the dismiss timer. The timer and
 * onDestroyView share one dismiss runnable.
 */
package com.telrenia.module.ptcheckin

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.android.synthetic.main.fragment_checkin.*

const val PLATFORM_MODULE_ID: String = "module_id"
const val DISPLAY_DURATION: String = "dur"
const val ALLOW_TAP_DISMISS: String = "tap2Dismiss"

class PTCheckInFragment() : PTBaseFragment() {
    private val handler = Handler()
    /**
     * The handler posts this as the auto-dismiss timer; it is a single instance so that
     * removeCallbacks can cancel it.
     */
    var dismissRunnable: Runnable

    init {
        dismissRunnable = Runnable {
            withAnyListener<ICheckInListener> { onCheckInDismiss() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments!!
        val moduleId = args.getString(PLATFORM_MODULE_ID)!!
        // A missing duration reads as 0, which skips the auto-dismiss below.
        val dur = args.getLong(DISPLAY_DURATION)
        val tap2Dismiss = args.getBoolean(ALLOW_TAP_DISMISS, false)
        val model = getConfiguredViewModel(PTCheckInViewModel::class.java, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = PTCheckInViewModel(moduleId) as T
        })

        view.setOnClickListener {
            withAnyListener<ICheckInListener> {
                onCheckInScreenTapped()
            }

            // A tap always reports onCheckInScreenTapped first; with tap2Dismiss set, the same tap
            // then also reports onCheckInDismiss.
            if (tap2Dismiss) {
                withAnyListener<ICheckInListener> {
                    onCheckInDismiss()
                }
            }
        }

        onUI(reload = model::load, onSuccess = { checkIn ->
            if (checkIn.aqImg?.img != null) {
                ml().load(checkIn.aqImg.img!!, PTMediaTarget.Into(img))
                        .asDrawable()
            }

            checkIn.bg?.let {
                ml().load(it, bg)
            }

            checkIn.title?.applyTo(title)
            checkIn.subtitle?.applyTo(subtitle)

            handler.removeCallbacks(dismissRunnable)
            if (dur > 0) {
                handler.postDelayed(dismissRunnable, dur)
            }
        })
    }

    override fun onDestroyView() {
        // Keeps a pending dismissal from reaching listeners after the view is gone.
        handler.removeCallbacks(dismissRunnable)
        super.onDestroyView()
    }
}
