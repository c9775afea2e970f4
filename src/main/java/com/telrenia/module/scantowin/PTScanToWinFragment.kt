/*
 * Shows the scan-to-win result screen. onCreate copies the app id from the arguments into the view
 * model, onCreateView binds the layout and media view, and onViewCreated runs the view model's
 * load through onUI. On success it loads the template's loading media, then the win or lose media,
 * and on a win it notifies listeners. After any result, a touch on the layout signals dismissal.
 * Errors are shown as a toast.
 */
package com.telrenia.module.scantowin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.media.PTMediaView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel

const val EXTRA_SCAN_TO_WIN_APP_ID = "sctwAppId"

class PTScanToWinFragment : PTBaseFragment() {
    private lateinit var scanToWinView: PTMediaView
    private lateinit var layout: ViewGroup
    private lateinit var viewModel: PTScanToWinViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! assertions throw NullPointerException when the fragment has no arguments or no
        // app id string.
        val appId = arguments!!.getString(EXTRA_SCAN_TO_WIN_APP_ID)!!
        viewModel = getConfiguredViewModel(PTScanToWinViewModel::class.java, null)
        viewModel.scanTWAppId = appId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_scantowin, container, false)
        layout = view.findViewById(R.id.scanToWinLayout)
        scanToWinView = view.findViewById(R.id.scanToWin)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onUI(
            viewModel::load,
            { (template, result) ->
                ml().load(template.loading, scanToWinView)
                if (result.isWinner) {
                    ml().load(template.win, scanToWinView)
                    // Notify the hosting activity and any listening fragments
                    val onWon: (IScanToWinListener) -> Unit = { it.onWon(result.msg) }
                    (activity as? IScanToWinListener)?.let(onWon)
                    // Listeners are the activity, when it implements the interface, plus whatever
                    // checkFragments reaches using the same callback and the activity's fragment
                    // list.
                    activity?.supportFragmentManager?.fragments?.let {
                        checkFragments(onWon, it, IScanToWinListener::class.java)
                    }
                } else {
                    ml().load(template.lose, scanToWinView)
                }
                // Dismissal is wired only after a result arrives and fires only on ACTION_DOWN.
                // Returning true consumes every event, so the rest of the gesture keeps coming to
                // this listener.
                layout.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        val onDismiss: (IScanToWinListener) -> Unit = { it.onScanToWinDismiss() }
                        (activity as? IScanToWinListener)?.let(onDismiss)
                        activity?.supportFragmentManager?.fragments?.let {
                            checkFragments(onDismiss, it, IScanToWinListener::class.java)
                        }
                    }
                    true
                }
            },
            {
                Toast.makeText(view.context, it.localizedMessage, Toast.LENGTH_LONG).show()
            }
        )
    }

    /**
     * Launches a coroutine that reads every item from the channel that f returns and passes each
     * item to r. Any throwable, including one thrown by f itself, goes to err. GlobalScope ties
     * the coroutine to no lifecycle, so it is not cancelled with the fragment.
     */
    fun <T> onChannel(
        f: suspend () -> ReceiveChannel<T>,
        r: ((T) -> Unit)? = null,
        err: ((Throwable) -> Unit)? = null
    ) {
        GlobalScope.launch {
            try {
                for (item in f()) {
                    r?.invoke(item)
                }
            } catch (e: Throwable) {
                err?.invoke(e)
            }
        }
    }
}
