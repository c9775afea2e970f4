/*
 * Shows web content in a WebView paired with a StatefulView for the loading state. onCreateView
 * inflates the layout, installs the client from getWebContentViewClient and applies the background
 * and scrollbar arguments. onViewCreated then loads the url from getWebUrl, or, when that is null
 * or empty, wraps getWebContent in a styled page. Subclasses supply content by overriding these
 * getters, and the inner client moves the StatefulView from loading to data or error as the page
 * loads.
 */
package com.allevan.android.goevent.goframework.web;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;

/**
 * A web page screen: loads getWebUrl() when it gives one, else the HTML of getWebContent() in the screen's colours.
 * Links leave the page for the app or browser that opens them.
 */
public class WebContentFragment extends GOFragment {

    public static final String ARGS_BACKGROUND = "com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME";
    public static final String ARGS_WEBVIEW_SCROLLBAR_TYPE = "com.allevan.android.goevent.extra.ARGS_WEBVIEW_SCROLLBAR_TYPE";

    private WebView webView;
    private StatefulView statefulView;

    /**
     * Subclasses may return their own client. Extending WebContentViewClient keeps the state
     * handling.
     */
    protected WebViewClient getWebContentViewClient() {
        return new WebContentViewClient();
    }

    protected String getWebUrl() {
        return null;
    }

    public String getWebContent() {
        return null;
    }

    public String getBackgroundColor() {
        return "white";
    }

    public String getTextColor() {
        return "black";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_web_content, container, false);
        webView = view.findViewById(R.id.web_view);
        statefulView = view.findViewById(R.id.stateful_view);
        // The client is set here, before onViewCreated starts any load, so the first page start
        // already reaches the state callbacks.
        webView.setWebViewClient(getWebContentViewClient());
        Bundle args = getArguments();
        if (args != null) {
            // Only the exact value "transparent" changes the background. Any other value, or none,
            // keeps the layout's own background.
            if ("transparent".equals(args.getString(ARGS_BACKGROUND))) {
                // What shows through is dark, for the white text that such pages draw.
                webView.setBackgroundColor(Color.TRANSPARENT);
                view.setBackgroundColor(Color.BLACK);
            }
            // When the key is missing, scrollbars are drawn inside and over the content.
            webView.setScrollBarStyle(args.getInt(ARGS_WEBVIEW_SCROLLBAR_TYPE, View.SCROLLBARS_INSIDE_OVERLAY));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getWebUrl();
        // An empty url counts as none and falls through to the HTML path. When both the url and
        // the content are null, nothing is loaded.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            String content = getWebContent();
            if (content != null) {
                onWebContentPrepared(content);
            }
        }
    }

    /** Shows the HTML in the page's background and text colours. */
    public void onWebContentPrepared(String webContent) {
        // The colour strings go straight into a CSS style attribute, so any CSS colour value
        // works, such as "white" or "#333".
        String page = "<html><body style=\"background-color:" + getBackgroundColor() + ";color:" + getTextColor() + "\">"
                + webContent + "</body></html>";
        // The base url is null, so relative links in the HTML have no host to resolve against.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /** Its links go through GOHtmlContentWebClient's routing. */
    protected class WebContentViewClient extends GOHtmlContentWebClient {

        protected WebContentViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading state again.
            if (statefulView != null) statefulView.setState(StatefulView.STATE_LOADING);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load still marked as loading becomes data, so an error that onReceivedError
            // set for the same load stays when the page then finishes.
            if (statefulView != null && statefulView.getState() == StatefulView.STATE_LOADING) {
                statefulView.setState(StatefulView.STATE_DATA);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of sub-resources such as images are ignored; only a failure of the main
            // document shows the error state.
            if (statefulView != null && request.isForMainFrame()) statefulView.setState(StatefulView.STATE_ERROR);
        }
    }
}
