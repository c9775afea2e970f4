package com.allevan.android.goevent.goframework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioService
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GOAudioServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playsSpotifyThenStreamTracksPausesSkipsAndStops() {
        var progressReports = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra(GOAudioConstants.EXTRA_STATE, -1) == GOAudioConstants.STATE_PROGRESS) progressReports++
            }
        }, IntentFilter(GOAudioConstants.ACTION_PLAYER_STATE))
        SecureSharedPreferences("goevent", app).putString(GOUtils.getSpotifyAccessToken(), "user-token")
        val streamUrl = "http://127.0.0.1/stream.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), ShadowMediaPlayer.MediaInfo(30_000, 0))
        val spotify = GOAudioTrackItem(7, "spotify:track:6rqhFgbbKwnb9MLmUQDhG6", "Song", GOAudioConstants.AudioType.SPOTIFY)
        val stream = GOAudioTrackItem(7, streamUrl, "Radio", GOAudioConstants.AudioType.STREAM)
        val binder = Robolectric.buildService(GOAudioService::class.java).create().get()
            .onBind(Intent()) as GOAudioService.MediaPlaybackBinder

        binder.playItems(arrayListOf(spotify, stream), 0, false)
        waitFor { binder.playerStatus == GOAudioConstants.STATE_PLAYING }
        assertTrue(binder.isCurrentItem(spotify))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500))
        assertTrue(binder.position >= 2_000)

        // Paused: the progress reports stop.
        binder.togglePlayStop()
        assertEquals(GOAudioConstants.STATE_PAUSED, binder.playerStatus)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        val pausedAt = binder.position
        progressReports = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        assertEquals(pausedAt, binder.position)
        assertEquals(0, progressReports)

        assertTrue(binder.playNext())
        waitFor { binder.playerStatus == GOAudioConstants.STATE_PLAYING }
        assertTrue(binder.isCurrentItem(stream))
        assertTrue(!binder.playNext())

        binder.stop()
        assertEquals(GOAudioConstants.STATE_STOPPED, binder.playerStatus)
        assertEquals(null, binder.currentTrackItem)
    }
}
