/*
 * Builds, without starting it, the intent that plays the configured teaser URL in
 * VideoPlayerActivity, and passes on whether the player animates when it finishes.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;

/**
 * The teaser video shown at launch: the setting "teaser_url" played by VideoPlayerActivity.
 */
public final class GOTeaserUtils {

    public static Intent getTeaserIntent(Context context, boolean animateOnFinish) {
        // The setting's string is parsed as it is into the intent's data URI.
        return new Intent(context, VideoPlayerActivity.class)
                .setData(Uri.parse(GOConfigManager.from(context).getString("teaser_url")))
                .putExtra(VideoPlayerActivity.EXTRA_ANIMATE_ON_FINISH, animateOnFinish);
    }
}
