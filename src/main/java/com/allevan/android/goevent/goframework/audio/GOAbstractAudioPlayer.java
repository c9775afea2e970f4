/*
 * Common state for the audio players. play records the current item, so subclasses can report its
 * session id later. notifyService forwards each state change to the listener the service installed
 * through the package-private setListener. Reports made before a listener is set are dropped.
 */
package com.allevan.android.goevent.goframework.audio;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of the players that GOAudioService drives. A player reports each state change (see
 * GOAudioConstants) back to the service that owns it.
 */
public abstract class GOAbstractAudioPlayer {

    public interface Listener {
        void onPlayerStateChanged(GOAbstractAudioPlayer player, int state, int sessionId, Bundle extras);
    }

    protected GOAudioTrackItem mCurrentItem;
    private Listener listener;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(Context context, GOAudioTrackItem item) throws Exception {
        mCurrentItem = item;
    }

    /**
     * Defaults to false; the service's binder passes this through for the current player.
     */
    public boolean isHandlingPause() {
        return false;
    }

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    protected void notifyService(int state, int sessionId) {
        notifyService(state, sessionId, null);
    }

    protected void notifyService(int state, int sessionId, Bundle extras) {
        if (listener != null) {
            listener.onPlayerStateChanged(this, state, sessionId, extras);
        }
    }
}
