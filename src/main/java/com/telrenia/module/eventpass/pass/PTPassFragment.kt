/*
 * Shows an event pass: once the view exists it reads a style template from the view model, then
 * styles or hides the scanner button. After the first layout pass it asks the view model to load
 * background and card images sized to the measured views. Three observed DataWrapper streams
 * deliver the background, card image and barcode into the views, and any failure goes to
 * showError. Pass loading, scan taps and swipe-down dismissal are reported to IPTEventPassHandler
 * receivers through onHandlerMessage.
 */
package com.telrenia.module.eventpass.pass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.lifecycle.Observer
import com.telrenia.module.eventpass.PTEventPassFragment
import com.telrenia.module.eventpass.R
import com.telrenia.module.eventpass.interfaces.IPTEventPassHandler
import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PTEventPassTemplate
import com.telrenia.module.eventpass.support.SwipeDetector
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import kotlinx.android.synthetic.main.fragment_eventpass.*

class PTPassFragment : PTBaseFragment() {

    // Assigned in onActivityCreated, so any read before that point throws
    // UninitializedPropertyAccessException.
    private lateinit var viewModel: PTPassViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = getConfiguredViewModel<PTPassViewModel>()

        viewModel.bgData.observe(viewLifecycleOwner, createObserver { drawable ->
            layout.background = drawable

        })

        // The card image arriving counts as the end of loading: the spinner is hidden and handlers
        // get onEventPassLoaded.
        viewModel.cardBgData.observe(viewLifecycleOwner, createObserver { bitmap ->
            eventpassView.setBackground(bitmap)
            showProgress(false)
            onHandlerMessage<IPTEventPassHandler>(withActivity = true, withFragment = true) {
                onEventPassLoaded()
            }
        })

        viewModel.codeData.observe(viewLifecycleOwner, createObserver { barcode ->
            eventpassView.setBarcode(barcode)
        })
    }

    // Expects data to be non-null when isSuccessful is true and error to be non-null otherwise,
    // because both are force-unwrapped.
    private fun <T> createObserver(onSuccess: (data: T) -> Unit): Observer<DataWrapper<T>> {
        return object : Observer<DataWrapper<T>> {
            override fun onChanged(response: DataWrapper<T>) {
                if (response.isSuccessful) {
                    onSuccess(response.data!!)
                } else {
                    showError(response.error!!)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_eventpass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onUI {
            viewModel.getStyleTemplate()?.let { applyConfiguration(it) }
        }
        // The handler is offered the tap first, and the onFalse branch opens the parent's scanner
        // instead.
        scannerButton.setOnClickListener {
            onHandlerMessage<IPTEventPassHandler>(withActivity = true, withFragment = true) {
                onScanButtonTapped()
            }.onFalse {
                openParentScanner()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun applyConfiguration(template: PTEventPassTemplate) {
        if (!template.hasScanner()) {
            scannerButton.visibility = View.GONE
        } else {
            scannerButton.visibility = View.VISIBLE
            template.scannerTemplate?.scanButton?.styleButton(scannerButton)
        }
        // Stays visible until the card image arrives or showError hides it.
        showProgress(true)

        // Load the images once the pass view has been measured
        val passView = eventpassView
        val viewTreeObserver = passView.viewTreeObserver
        // Views report zero size before measurement, so loading waits for the first global layout.
        // The listener then removes itself so the load runs only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The captured observer may no longer be alive, so removal is also repeated on the
                // view's current observer.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                passView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Skips loading if the fragment is no longer attached to a context.
                context?.let {
                    onUI {
                        // The synthetic views are read with safe calls, so a view that is already
                        // gone passes null sizes rather than crashing.
                        viewModel.load(
                            bgSpec = ImgSpec(template.background, layout?.width, layout?.height),
                            cardSpec = ImgSpec(template.qrCodeFrame, eventpassView?.width, eventpassView?.height))
                    }
                }
            }
        })
        if (template.allowSwipeDownToDismiss) {
            // Requires an attached context, because context is force-unwrapped here.
            eventpassView.setOnTouchListener(object : SwipeDetector(context!!) {
                override fun onSwipeDown() {
                    onHandlerMessage<IPTEventPassHandler>(withActivity = true, withFragment = true) {
                        onDismiss()
                    }
                }
            })
        }
    }

    private fun showProgress(show: Boolean) {
        if (show) progressView.visibility = View.VISIBLE
        else progressView.visibility = View.GONE
    }

    private fun openParentScanner() {
        // Does nothing when the parent is not a PTEventPassFragment.
        val eventPassFragment = parentFragment
        if (eventPassFragment is PTEventPassFragment) {
            eventPassFragment.openScanner(true)
        }
    }

    // Hides the spinner, shows the error message as a long toast and logs the throwable.
    private fun showError(error: Throwable) {
        showProgress(false)
        Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
        error(error)
    }

}
