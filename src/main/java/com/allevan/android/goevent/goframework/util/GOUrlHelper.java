/*
 * Opens a link string from any context. openUrl drops a null context or a string without a scheme,
 * then asks GOInternalUrlHelper for an in-app screen and otherwise falls back to a plain view
 * intent. The fragment overload prefers the fragment's activity as the context and uses the given
 * context only when the fragment or its activity is missing.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

/**
 * Opens a link: internal app links in the app, the others in the app that handles them.
 */
public class GOUrlHelper {

    public boolean canOpenUrl(final String url) {
        return !TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null;
    }

    public void openUrl(final Context context, final String url) {
        if (context == null || !canOpenUrl(url)) {
            return;
        }
        // Null means the url is not an internal link to a known feature, so the system gets a
        // plain view intent for it.
        Intent intent = GOInternalUrlHelper.getIntent(context, url);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Starting an activity from an application or service context needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            /* no app for this link */
        }
    }

    public void openUrl(final Context context, final Fragment fragment, final String url) {
        openUrl(fragment != null && fragment.getActivity() != null ? fragment.getActivity() : context, url);
    }
}
