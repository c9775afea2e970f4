/*
 * Hosts a WebView that loads a start URL and reports page events to the host activity through
 * IPTWebViewListener. onCreateView binds webView, then onActivityCreated gets the view model and
 * calls setupModuleFragment, which needs both. Setup configures the WebView, routes client
 * callbacks back into this fragment, exposes the view model's api to page scripts, and shows a
 * spinner until a page finishes.
 */
package com.telrenia.module.ptwebview

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptwebview.interfaces.IPTWebViewListener
import com.telrenia.module.ptwebview.support.PTWebViewClient
import com.telrenia.module.ptwebview.support.PTWebViewInterface
import com.telrenia.module.ptwebview.types.PTWebRegData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class PTWebViewFragment: PTBaseFragment() {

    private lateinit var viewModel: PTWebViewViewModel
    protected lateinit var webView: WebView

    fun displaySpinner() {
        "Interface".hookActivityInterface<IPTWebViewListener> {
            it.displaySpinner()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            // Setup reads viewModel, so it must be assigned before setupModuleFragment runs.
            viewModel = ViewModelProviders.of(this).get(PTWebViewViewModel::class.java)
            setupModuleFragment()
        } ?: run {
            // With no activity, the WebView is never configured or loaded.
            error("Broken activity state")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ptwebview_fragment, container, false)
        webView = view.findViewById(R.id.ptwebviewWV)

        return view
    }

    fun onPageLoaded(url: String) {
        "Interface".hookActivityInterface<IPTWebViewListener> {
            // This hides the spinner shown at the end of setup once a page finishes loading.
            it.dismissSpinner()
            it.onPageLoaded(url)
        }
    }

    fun onReceivedError(errorCode: Int, failingUrl: String) {
        "Interface".hookActivityInterface<IPTWebViewListener> {
            it.onReceivedError(errorCode, failingUrl)
        }
    }

    protected open fun onWebReg(data: PTWebRegData) {
        "Interface".hookActivityInterface<IPTWebViewListener> {
            it.onWebReg(data, null)
        }
    }




    protected open fun setupModuleFragment() {

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This runs only on API 21 and up, where mixed-content mode decides whether insecure
            // subresources may load on a secure page.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Web Client Configuration
        webView.webViewClient = PTWebViewClient(
            {url ->
                onPageLoaded(url)
            }, { errorCode, failingUrl ->
                onReceivedError(errorCode, failingUrl)
            })

        // Web Interface Configuration
        val api = viewModel.api()
        // Page scripts reach the api under the name PTWebViewInterface, and the lambda hands any
        // registration data to onWebReg.
        webView.addJavascriptInterface(
            PTWebViewInterface(api) { data -> onWebReg(data) },
            "PTWebViewInterface"
        )

        // Load Start URL
        lifecycleScope.launch (Dispatchers.Main) {
            // getWebUrl may suspend, so the load runs in a coroutine on the main thread and setup
            // goes on without waiting for it.
            webView.loadUrl(getWebUrl())
        }

        displaySpinner()
    }



    protected open suspend fun getWebUrl(): String? {
        // The default reads the URL argument and gives null when no arguments or no such key were
        // given.
        return arguments?.getString("URL")
    }



}
