/*
 * Streams a track on a fresh MediaPlayer for each play call. It drops the previous one, wires the
 * prepared, completion and error callbacks, and prepares asynchronously. It reports PREPARING,
 * then PLAYING or ERROR, and COMPLETED at the end. pause and resume report with the current item's
 * session id.
 */
package com.allevan.android.goevent.goframework.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays stream tracks on Android's MediaPlayer.
 */
public class GOMediaAudioPlayer extends GOAbstractAudioPlayer {

    private MediaPlayer mediaPlayer;

    @Override
    public void play(Context context, GOAudioTrackItem item) throws Exception {
        super.play(context, item);
        // Releasing first keeps a reused player from holding on to the previous track's
        // MediaPlayer.
        release();
        // Captured once, so callbacks from this MediaPlayer report the session of the track it was
        // made for.
        final int sessionId = item.getSessionId();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            notifyService(GOAudioConstants.STATE_PLAYING, sessionId);
        });
        mediaPlayer.setOnCompletionListener(mp -> notifyService(GOAudioConstants.STATE_COMPLETED, sessionId));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            notifyService(GOAudioConstants.STATE_ERROR, sessionId);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setDataSource(item.getTrackUrl());
        notifyService(GOAudioConstants.STATE_PREPARING, sessionId);
        mediaPlayer.prepareAsync();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void pause() {
        // The guard makes only an actual pause report STATE_PAUSED.
        if (isPlaying()) {
            mediaPlayer.pause();
            notifyService(GOAudioConstants.STATE_PAUSED, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyService(GOAudioConstants.STATE_PLAYING, mCurrentItem.getSessionId());
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
