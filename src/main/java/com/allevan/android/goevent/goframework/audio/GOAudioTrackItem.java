/*
 * Immutable description of one track, used as a queue entry and to pick a player by audio type.
 * Two items are equal when their session id and URL match, ignoring title and type. This equality
 * is how the service's binder recognises the item already loaded.
 */
package com.allevan.android.goevent.goframework.audio;

import java.util.Objects;

/**
 * One track to play: its URL (a "spotify:" URI for Spotify tracks) and the session it belongs to.
 */
public class GOAudioTrackItem {

    private final int sessionId;
    private final String trackUrl;
    private final String title;
    private final GOAudioConstants.AudioType audioType;

    public GOAudioTrackItem(int sessionId, String trackUrl, String title, GOAudioConstants.AudioType audioType) {
        this.sessionId = sessionId;
        this.trackUrl = trackUrl;
        this.title = title;
        this.audioType = audioType;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getTitle() {
        return title;
    }

    public GOAudioConstants.AudioType getAudioType() {
        return audioType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GOAudioTrackItem)) return false;
        GOAudioTrackItem other = (GOAudioTrackItem) o;
        // Objects.equals lets a null URL match another null URL, so two items of session 5 without
        // a URL are equal.
        return sessionId == other.sessionId && Objects.equals(trackUrl, other.trackUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, trackUrl);
    }
}
