// Stand-in for the Spotify Android player SDK (not served by any registry): the player's configuration.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {
    final Context context;
    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
