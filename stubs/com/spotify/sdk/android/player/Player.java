// Stand-in for the Spotify Android player SDK (not served by any registry): the player's callback types.
package com.spotify.sdk.android.player;

public interface Player {
    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);
        void onPlaybackError(Error error);
    }

    interface OperationCallback {
        void onSuccess();
        void onError(Error error);
    }
}
