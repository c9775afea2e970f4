// Stand-in for the Spotify Android player SDK (not served by any registry): login state callbacks.
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
    void onLoggedIn();
    void onLoggedOut();
    void onLoginFailed(int error);
    void onTemporaryError();
    void onConnectionMessage(String message);
}
