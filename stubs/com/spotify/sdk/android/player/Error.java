// Stand-in for the Spotify Android player SDK (not served by any registry): an operation or playback error.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorNeedsPremium, kSpErrorNotActiveDevice, kSpErrorFailed
}
