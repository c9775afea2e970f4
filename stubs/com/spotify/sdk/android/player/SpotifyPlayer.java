// Stand-in for the Spotify Android player SDK (not served by any registry). No audio: it keeps the playback
// state (playing, position from the clock) of the track URI it is given, logs in when the config holds a token,
// and reports events and results to the callbacks on the main thread, as the SDK does.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Computes the playback position as the saved position plus the uptime elapsed since the last play
 * or pause, so it advances without a timer. Results and events are posted to the main looper and
 * arrive after the call returns. playUri fails unless login succeeded and setConnectivityStatus
 * set a state other than OFFLINE.
 */
public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);
        void onError(Throwable throwable);
    }

    private final Config config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<NotificationCallback> notificationCallbacks = new ArrayList<>();
    private final ArrayList<ConnectionStateCallback> connectionCallbacks = new ArrayList<>();
    private boolean loggedIn;
    private boolean shutdown;
    private String uri;
    private boolean playing;
    private long positionMs;
    private long startedAt;
    private Connectivity connectivity = Connectivity.OFFLINE;

    SpotifyPlayer(Config config) {
        this.config = config;
    }

    void initialize(final InitializationObserver observer) {
        handler.post(() -> {
            if (config.clientId == null || config.clientId.isEmpty()) {
                observer.onError(new IllegalArgumentException("no client id"));
                return;
            }
            observer.onInitialized(this);
            login();
        });
    }

    private void login() {
        handler.post(() -> {
            if (shutdown) return;
            loggedIn = config.oauthToken != null && !config.oauthToken.isEmpty();
            for (ConnectionStateCallback callback : new ArrayList<>(connectionCallbacks)) {
                if (loggedIn) callback.onLoggedIn(); else callback.onLoginFailed(1);
            }
        });
    }

    public PlaybackState getPlaybackState() {
        if (shutdown) return null;
        return new PlaybackState(playing, currentPosition());
    }

    private long currentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    /**
     * The index argument is ignored in this stub, whereas the SDK uses it to pick the starting
     * track within the URI's context.
     */
    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        if (!loggedIn || connectivity == Connectivity.OFFLINE || uri == null || !uri.startsWith("spotify:")) {
            result(callback, Error.kSpErrorFailed);
            return;
        }
        this.uri = uri;
        this.positionMs = positionMs;
        setPlaying(true);
        result(callback, null);
        event(PlayerEvent.kSpPlaybackNotifyTrackChanged);
        event(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    public void pause(OperationCallback callback) {
        if (uri == null) {
            result(callback, Error.kSpErrorFailed);
            return;
        }
        setPlaying(false);
        result(callback, null);
        event(PlayerEvent.kSpPlaybackNotifyPause);
    }

    public void resume(OperationCallback callback) {
        if (uri == null || !loggedIn) {
            result(callback, Error.kSpErrorFailed);
            return;
        }
        setPlaying(true);
        result(callback, null);
        event(PlayerEvent.kSpPlaybackNotifyPlay);
    }

    private void setPlaying(boolean play) {
        positionMs = currentPosition();
        startedAt = SystemClock.uptimeMillis();
        playing = play;
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        result(callback, null);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.add(callback);
    }

    public void logout() {
        handler.post(() -> {
            loggedIn = false;
            playing = false;
            for (ConnectionStateCallback callback : new ArrayList<>(connectionCallbacks)) callback.onLoggedOut();
        });
    }

    public void shutdown() {
        shutdown = true;
        playing = false;
        notificationCallbacks.clear();
        connectionCallbacks.clear();
    }

    private void result(final OperationCallback callback, final Error error) {
        if (callback == null) return;
        handler.post(() -> {
            if (error == null) callback.onSuccess(); else callback.onError(error);
        });
    }

    private void event(final PlayerEvent playerEvent) {
        handler.post(() -> {
            for (NotificationCallback callback : new ArrayList<>(notificationCallbacks)) callback.onPlaybackEvent(playerEvent);
        });
    }
}
