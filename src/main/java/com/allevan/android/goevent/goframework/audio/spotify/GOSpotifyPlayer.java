/*
 * Plays tracks through the Spotify SDK player for the audio service and reports each state change
 * through notifyService. The first play only builds the player through initPlayer; after
 * initialization registers the callbacks, onLoggedIn calls play again, and that call starts the
 * track with playUri. Later plays of the same track toggle pause and resume, and a different track
 * starts from the beginning. Playback events and errors become service states, and progressHandler
 * polls the position while playing. release logs out, and onLoggedOut then tears down the player
 * and nulls the field, so the next play builds a new one.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class GOSpotifyPlayer extends GOAbstractAudioPlayer implements Player.NotificationCallback,
        ConnectionStateCallback, Player.OperationCallback {

    /**
     * Gap between progress reports: 1 multiplied by Time.GD_SECOND.
     */
    private static final long progressIntervalMs = 1 * Time.GD_SECOND;

    private Context context;
    private SpotifyPlayer spotifyPlayer;
    /**
     * Snapshot refreshed on each playback event, so isPlaying reflects the last event rather than
     * querying the SDK live.
     */
    private PlaybackState playbackState;
    /**
     * Last track started with playUri; play compares against it to choose between toggling and
     * starting a new track. It is still null for the play that onLoggedIn makes, so that play
     * always takes the playUri path.
     */
    private GOAudioTrackItem currentTrack;

    /**
     * Each message reports the current position, then posts the next one after progressIntervalMs.
     * The loop ends by itself once the player or its playback state is null, or playback is paused.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (spotifyPlayer != null) {
                PlaybackState playbackState = spotifyPlayer.getPlaybackState();
                if (playbackState != null) {
                    long progressMs = playbackState.positionMs;
                    Bundle bundle = new Bundle();
                    bundle.putInt(GOAudioConstants.EXTRA_PROGRESS, (int) progressMs);
                    notifyService(GOAudioConstants.STATE_PROGRESS, mCurrentItem.getSessionId(), bundle);
                    if (playbackState.isPlaying) {
                        // When playback is paused this message is not posted, so the polling stops
                        // until startProgressUpdates runs again.
                        sendEmptyMessageDelayed(0x123, progressIntervalMs); // Post next progress update.
                    }
                }
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    @Override
    public boolean isHandlingPause() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        // Returns false before the first playback event, because the snapshot is still null then.
        return (playbackState != null && playbackState.isPlaying);
    }

    @Override
    public void onConnectionMessage(String message) {
    }

    @Override
    public void onError(com.spotify.sdk.android.player.Error error) {
        notifyService(GOAudioConstants.STATE_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onLoggedIn() {
        try {
            // Replays mCurrentItem with the context saved by initPlayer, because the first play
            // only created the player.
            play(context, mCurrentItem);
        }
        catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onLoggedOut() {
        // Pause, shut down and destroy the player, then null the field so the next play goes
        // through initPlayer again.
        spotifyPlayer.pause(this);
        spotifyPlayer.shutdown();
        Spotify.destroyPlayer(this);
        spotifyPlayer = null;
    }

    @Override
    public void onLoginFailed(int error) {
        notifyService(GOAudioConstants.STATE_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        notifyService(GOAudioConstants.STATE_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        // Refresh the snapshot before dispatching, so isPlaying matches the state being reported.
        playbackState = spotifyPlayer.getPlaybackState();
        switch (playerEvent) {
            case kSpPlaybackNotifyAudioDeliveryDone:
                notifyService(GOAudioConstants.STATE_COMPLETED, mCurrentItem.getSessionId());
                break;
            case kSpPlaybackNotifyLostPermission:
                // Losing permission is reported as a pause, not as an error.
                notifyService(GOAudioConstants.STATE_PAUSED, mCurrentItem.getSessionId());
                break;
            case kSpPlaybackNotifyPlay:
                notifyService(GOAudioConstants.STATE_PLAYING, mCurrentItem.getSessionId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onTemporaryError() {
        notifyService(GOAudioConstants.STATE_ERROR, mCurrentItem.getSessionId());
    }

    @Override
    public void pause() {
        if (spotifyPlayer != null) {
            spotifyPlayer.pause(this);
            notifyService(GOAudioConstants.STATE_PAUSED, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void play(Context context, GOAudioTrackItem item) throws Exception {
        super.play(context, item);
        if (spotifyPlayer == null) {
            initPlayer(context, item);
        } else {
            // Same track: a playing track is paused and a paused one resumed. Progress polling
            // restarts in both cases; when paused, it sends one report and stops.
            if (currentTrack != null && item.equals(currentTrack)) {
                if (!spotifyPlayer.getPlaybackState().isPlaying) {
                    resume();
                } else {
                    pause();
                }
                startProgressUpdates();
            } else {
                currentTrack = item;
                // Starts the URI at index 0, position 0 ms.
                spotifyPlayer.playUri(this, item.getTrackUrl(), 0, 0);
                startProgressUpdates();
            }
        }
    }

    @Override
    public void release() {
        // Only acts once a playback state exists. Logging out leads to onLoggedOut, which destroys
        // the player.
        if (spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null) {
            notifyService(GOAudioConstants.STATE_PAUSED, mCurrentItem.getSessionId());
            spotifyPlayer.logout();
        }
    }

    @Override
    public void resume() {
        spotifyPlayer.resume(this);
        notifyService(GOAudioConstants.STATE_PLAYING, mCurrentItem.getSessionId());
        startProgressUpdates();
    }

    private void startProgressUpdates() {
        // One chain at a time: a pending update is dropped before the new one is posted.
        progressHandler.removeMessages(0x123);
        progressHandler.sendEmptyMessage(0x123);
    }

    private void initPlayer(Context context, GOAudioTrackItem item) {
        this.context = context;
        // Destroy any existing player before creating a new one.
        if (spotifyPlayer != null) {
            Spotify.destroyPlayer(this);
            spotifyPlayer = null;
        }

        // Access token comes from secure preferences, or an empty string if none is stored.
        Config playerConfig = new Config(context,
                new SecureSharedPreferences("goevent", context).getString(GOUtils.getSpotifyAccessToken(), ""),
                "YOUR_SPOTIFY_CLIENT_ID");

        // Notification and connection callbacks, including onLoggedIn, reach this object only
        // after onInitialized registers them. An init failure is reported with the session of the
        // item passed in.
        spotifyPlayer = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
            @Override
            public void onInitialized(SpotifyPlayer player) {
                spotifyPlayer = player;
                spotifyPlayer.setConnectivityStatus(GOSpotifyPlayer.this, getConnectivity(context));
                spotifyPlayer.addNotificationCallback(GOSpotifyPlayer.this);
                spotifyPlayer.addConnectionStateCallback(GOSpotifyPlayer.this);
            }

            @Override
            public void onError(Throwable throwable) {
                notifyService(GOAudioConstants.STATE_ERROR, item.getSessionId());
            }
        });
    }

    /**
     * Maps the active network's type to SDK connectivity. If there is no network, or it is not
     * connected, returns OFFLINE.
     */
    private Connectivity getConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return Connectivity.fromNetworkType(activeNetwork.getType());
        } else {
            return Connectivity.OFFLINE;
        }
    }

}
