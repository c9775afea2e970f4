/*
 * Shows, inside the shared web content fragment, the page whose URL comes from the
 * "video_webview_url" config key, and sets the texts of that fragment's status view. Its web
 * client keeps any URL containing "youtube.com" loading inside the WebView and passes every other
 * URL to the parent client's handling.
 */
package com.allevan.android.goevent.modules.videos.youtube;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import fm.golive.woohah94decae8.R;

public class YoutubeFragment extends WebContentFragment {

  @Override
  protected WebViewClient getWebContentViewClient() {
    return new YoutubeContentViewClient();
  }

  @Override
  protected String getWebUrl() {
    return GOConfigManager.from(getContext()).getString("video_webview_url");
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Called after the parent has built the view; the fragment instance is then kept across
    // configuration changes.
    setRetainInstance(true);
    GOTextManager text = GOTextManager.from(getActivity().getApplicationContext());
    // The status view comes from the layout inflated by the parent, so that layout must contain
    // stateful_view.
    StatefulView statefulView = view.findViewById(R.id.stateful_view);
    statefulView.setLoadingText(text.getString(110));
    statefulView.setErrorTitle(text.getString(112));
    statefulView.setErrorSubtitle(text.getString(50702));
    statefulView.setImageResources("design_general_empty");
    return view;
  }

  protected class YoutubeContentViewClient extends WebContentViewClient {
    protected YoutubeContentViewClient() {
      super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A plain substring test: any URL containing "youtube.com" anywhere, query included,
      // matches; returning false lets the WebView load it itself.
      if (url.contains("youtube.com")) {
        return false;
      } else {
        return super.shouldOverrideUrlLoading(view, url);
      }
    }
  }
}
