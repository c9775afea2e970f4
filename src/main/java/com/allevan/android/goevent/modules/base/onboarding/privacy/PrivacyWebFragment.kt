/*
 * Supplies the privacy policy as HTML to the shared web-content fragment and shows it with a
 * transparent background and white text. getWebContent reads text entry 105 from GOTextManager.
 * onWebContentPrepared clears the existing WebView before the base class takes the new content,
 * then reloads it.
 */
package com.allevan.android.goevent.modules.base.onboarding.privacy

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.web.WebContentFragment

import fm.golive.woohah94decae8.R

class PrivacyWebFragment : WebContentFragment() {
    companion object {
        fun newInstance(): PrivacyWebFragment {
            val args = Bundle()
            // These arguments ask for a transparent background and for scrollbars drawn over the
            // content inside the padding area.
            args.putString("com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME", "transparent")
            args.putInt("com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE", View.SCROLLBARS_INSIDE_OVERLAY)

            val fragment = PrivacyWebFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun getWebContent(): String? {
        return if ("105".isEmpty()) {
            // Show some error message (extremely unlikely)
            "<h3 style=\"text-align: center;\"><span style=\"color: #ffffff;\">An error happened while loading the privacy policies</span></h3>"
        } else {
            // The id string is parsed to an Int and passed to GOTextManager together with the
            // extra argument 4 and the context.
            GOTextManager.from(context)
                .getString("105".toInt(), 4, context)
        }
    }

    override fun onWebContentPrepared(webContent: String) {
        // Making sure to reload the WebView
        view?.let { view ->
            val webView = view.findViewById<WebView>(R.id.web_view)
            // The old page is cleared before the base class applies the new content, and reload
            // runs after it. All of this is skipped when the fragment has no view yet or no longer
            // has one.
            webView.clearView()
            super.onWebContentPrepared(webContent)
            webView.reload()
        }
    }

    override fun getBackgroundColor(): String = "transparent"

    override fun getTextColor(): String = "white"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
