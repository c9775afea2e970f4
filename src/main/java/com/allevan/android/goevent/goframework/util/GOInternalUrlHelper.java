package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.allevan.android.goevent.derivation.FeatureHelper;

/**
 * Resolves the app's own links, "internal://&lt;feature id&gt;", to the feature's screen.
 */
public final class GOInternalUrlHelper {

    private static final String SCHEME = "internal://";

    /** True when the url is an internal link to a feature of the app's config. */
    public static boolean isValid(@Nullable Context context, String url) {
        return context != null && url != null && url.startsWith(SCHEME)
                && FeatureHelper.hasFeature(context, url.substring(SCHEME.length()));
    }

    /** The intent that shows the linked feature, or null when the url is not a valid internal link. */
    @Nullable
    public static Intent getIntent(@Nullable Context context, String url) {
        if (!isValid(context, url)) return null;
        FeatureHelper.FragmentIntent feature =
                FeatureHelper.getFragmentIntentForFeature(context, url.substring(SCHEME.length()));
        return FeatureHelper.createModalFragmentActivity(context, feature.getClzz(), feature.getArgs());
    }
}
