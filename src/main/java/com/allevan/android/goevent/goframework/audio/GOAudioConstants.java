package com.allevan.android.goevent.goframework.audio;

/**
 * States that the players report to GOAudioService, and the kinds of track they play.
 */
public class GOAudioConstants {

    public static final int STATE_PAUSED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_PROGRESS = 5;
    public static final int STATE_COMPLETED = 6;

    /** Local broadcast sent by GOAudioService on every state change, with the extras below. */
    public static final String ACTION_PLAYER_STATE = "com.allevan.android.goevent.gcframework.audio.STATE";
    public static final String EXTRA_STATE = "com.allevan.android.goevent.gcframework.audio.STATE";
    public static final String EXTRA_SESSION_ID = "com.allevan.android.goevent.gcframework.audio.SESSION_ID";
    public static final String EXTRA_PROGRESS = "com.allevan.android.goevent.gcframework.audio.PROGRESS";

    public enum AudioType { SPOTIFY, STREAM }

    private GOAudioConstants() {
    }
}
