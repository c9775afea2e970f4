// Stand-in for the Spotify Android player SDK (not served by any registry): creates and destroys players, one per owner.
package com.spotify.sdk.android.player;

import java.util.HashMap;

public class Spotify {
    private static final HashMap<Object, SpotifyPlayer> players = new HashMap<>();

    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = new SpotifyPlayer(config);
        players.put(owner, player);
        player.initialize(observer);
        return player;
    }

    public static void destroyPlayer(Object owner) {
        SpotifyPlayer player = players.remove(owner);
        if (player != null) player.shutdown();
    }
}
