/*
 * Keeps the play queue, the current index and the last reported status, and exposes them to bound
 * clients through MediaPlaybackBinder. Playing a track picks a player by the track's type,
 * creating each player once with this service as its listener, and pauses the previous player if
 * it differs. Players report back through onPlayerStateChanged, which ignores stale players,
 * updates status or position, broadcasts locally, and on completion advances the queue or marks it
 * stopped.
 */
package com.allevan.android.goevent.goframework.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyPlayer;

import java.util.ArrayList;

/**
 * Plays a list of tracks: Spotify tracks through GOSpotifyPlayer, the others on MediaPlayer. Moves
 * to the next track when one completes, and broadcasts every state change locally
 * (GOAudioConstants.ACTION_PLAYER_STATE).
 */
public class GOAudioService extends Service implements GOAbstractAudioPlayer.Listener {

    private static final String CHANNEL_ID = "goevent_audio";

    private final MediaPlaybackBinder binder = new MediaPlaybackBinder();
    private final ArrayList<GOAudioTrackItem> items = new ArrayList<>();
    private int index = -1;
    private int status = GOAudioConstants.STATE_STOPPED;
    /**
     * The last position reported through STATE_PROGRESS; reset to 0 whenever a track starts.
     */
    private int position;
    private GOAbstractAudioPlayer player;
    private GOAbstractAudioPlayer spotifyPlayer;
    private GOMediaAudioPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service goes to the foreground with a notification in a
        // low-importance channel. Creating the channel again with the same id is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_play).build());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.stop();
        super.onDestroy();
    }

    private GOAbstractAudioPlayer playerFor(GOAudioTrackItem item) {
        // Spotify tracks share one lazily made GOSpotifyPlayer, and every other type shares one
        // GOMediaAudioPlayer.
        if (item.getAudioType() == GOAudioConstants.AudioType.SPOTIFY) {
            if (spotifyPlayer == null) {
                spotifyPlayer = new GOSpotifyPlayer();
                spotifyPlayer.setListener(this);
            }
            return spotifyPlayer;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new GOMediaAudioPlayer();
            mediaPlayer.setListener(this);
        }
        return mediaPlayer;
    }

    private void play(int i) {
        index = i;
        GOAudioTrackItem item = items.get(i);
        GOAbstractAudioPlayer next = playerFor(item);
        // Only a different player is paused here. The same player gets play() again and replaces
        // its previous track itself; GOMediaAudioPlayer releases it first.
        if (player != null && player != next) {
            player.pause();
        }
        player = next;
        position = 0;
        try {
            player.play(this, item);
        } catch (Exception e) {
            // A synchronous failure goes through the same path as player reports, so clients get
            // the error broadcast; player is already the new one, so the stale check passes.
            onPlayerStateChanged(player, GOAudioConstants.STATE_ERROR, item.getSessionId(), null);
        }
    }

    @Override
    public void onPlayerStateChanged(GOAbstractAudioPlayer from, int state, int sessionId, Bundle extras) {
        // Reports from a player that is no longer current are ignored, e.g. a late callback after
        // switching track type, or any report after stop() set player to null.
        if (from != player) return;
        // Progress updates only move the position, so status keeps the last real state, such as
        // STATE_PLAYING.
        if (state == GOAudioConstants.STATE_PROGRESS) {
            position = extras.getInt(GOAudioConstants.EXTRA_PROGRESS);
        } else {
            status = state;
        }
        Intent intent = new Intent(GOAudioConstants.ACTION_PLAYER_STATE)
                .putExtra(GOAudioConstants.EXTRA_STATE, state)
                .putExtra(GOAudioConstants.EXTRA_SESSION_ID, sessionId)
                .putExtra(GOAudioConstants.EXTRA_PROGRESS, binder.getPosition());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Completion advances to the next queued track. At the end of the queue, status becomes
        // STOPPED after the COMPLETED broadcast; for example, a queue of 3 finishing at index 2
        // ends stopped.
        if (state == GOAudioConstants.STATE_COMPLETED && !binder.playNext()) {
            status = GOAudioConstants.STATE_STOPPED;
        }
    }

    public class MediaPlaybackBinder extends Binder {

        public GOAudioTrackItem getCurrentTrackItem() {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        public int getPlayerStatus() {
            return status;
        }

        public int getPosition() {
            // The live MediaPlayer position is used while it is the current player; otherwise the
            // last reported position is used.
            return player == mediaPlayer && mediaPlayer != null ? mediaPlayer.getPosition() : position;
        }

        public boolean isCurrentItem(GOAudioTrackItem item) {
            return item != null && item.equals(getCurrentTrackItem());
        }

        public boolean isHandlingPause() {
            return player != null && player.isHandlingPause();
        }

        public void pause() {
            if (player != null) player.pause();
        }

        public void resume() {
            if (player != null) player.resume();
        }

        /**
         * Releases the player and empties the queue before stopSelf. onDestroy calls this again,
         * when player is already null.
         */
        public void stop() {
            if (player != null) player.release();
            player = null;
            items.clear();
            index = -1;
            status = GOAudioConstants.STATE_STOPPED;
            stopSelf();
        }

        public void togglePlayStop() {
            if (status == GOAudioConstants.STATE_PLAYING) pause();
            else resume();
        }

        public void playItem(GOAudioTrackItem item, boolean fromPopup) {
            // Choosing the track already loaded toggles it instead of restarting it; tracks match
            // by session id and URL.
            if (isCurrentItem(item) && player != null) {
                togglePlayStop();
                return;
            }
            ArrayList<GOAudioTrackItem> list = new ArrayList<>();
            list.add(item);
            playItems(list, 0, fromPopup);
        }

        public void playItems(ArrayList<GOAudioTrackItem> list, int position, boolean fromPopup) {
            items.clear();
            items.addAll(list);
            // An out-of-range position replaces the queue but leaves index unchanged and starts
            // nothing.
            if (position >= 0 && position < items.size()) play(position);
        }

        public boolean playNext() {
            if (index + 1 >= items.size()) return false;
            play(index + 1);
            return true;
        }

        public boolean playPrevious() {
            if (index <= 0) return false;
            play(index - 1);
            return true;
        }
    }
}
