// Stand-in for the Spotify Android player SDK (not served by any registry): the playback events it reports.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay, kSpPlaybackNotifyPause, kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyAudioDeliveryDone, kSpPlaybackNotifyLostPermission
}
