/*
 * Robolectric test of GOAudioManager against a GOAudioService built in the test and reached
 * through the shadow application's bind. It stores a token through SecureSharedPreferences and
 * registers the stream URL with ShadowMediaPlayer. It then plays a Spotify item followed by a
 * stream item and checks several things: the service is started, position advances with the clock,
 * and progress broadcasts stay close to one a second. Pause must freeze both position and
 * broadcasts, playNext must move to the stream and then refuse past the last item, and stop must
 * clear the current track.
 */
package com.allevan.android.goevent.goframework

import android.content.ComponentName
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioService
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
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
class GOAudioManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun playsSpotifyThenStreamTracksPausesSkipsAndStops() {
        // Counted by a local broadcast receiver. Only intents whose state extra equals
        // STATE_PROGRESS add to it; -1 is the default when the extra is absent.
        var progressReports = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra(GOAudioConstants.EXTRA_STATE, -1) == GOAudioConstants.STATE_PROGRESS) progressReports++
            }
        }, IntentFilter(GOAudioConstants.ACTION_PLAYER_STATE))
        SecureSharedPreferences("goevent", app).putString(GOUtils.getSpotifyAccessToken(), "user-token")
        val streamUrl = "http://127.0.0.1/stream.mp3"
        // ShadowMediaPlayer prepares only data sources registered this way. This one gets a 30 000
        // ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), ShadowMediaPlayer.MediaInfo(30_000, 0))
        val spotify = GOAudioTrackItem(7, "spotify:track:6rqhFgbbKwnb9MLmUQDhG6", "Song", GOAudioConstants.AudioType.SPOTIFY)
        val stream = GOAudioTrackItem(7, streamUrl, "Radio", GOAudioConstants.AudioType.STREAM)
        // The system's part: the service that the bind reaches.
        val service = Robolectric.buildService(GOAudioService::class.java).create().get()
        // The binder comes from the service created here. Registering it for GOAudioService's
        // component makes a bind from the manager reach this very service.
        val binder = service.onBind(Intent()) as GOAudioService.MediaPlaybackBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GOAudioService::class.java), binder)
        val manager = GOAudioManager.from(app)

        // Cleared so that nextStartedService below is the start request made by playItems.
        shadowOf(app).clearStartedServices()
        manager.playItems(arrayListOf(spotify, stream), 0, null)
        assertEquals(GOAudioService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        waitFor { manager.playerStatus == GOAudioConstants.STATE_PLAYING }
        assertTrue(manager.isCurrentItem(spotify))
        // Advances the paused main-looper clock by 2 500 ms. Position must then be at least 2 000
        // ms, which leaves a 500 ms margin for start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500))
        assertTrue(manager.position >= 2_000)

        // Another Spotify track on the same player: still one progress report a second.
        manager.playItems(arrayListOf(GOAudioTrackItem(8, "spotify:track:2", "Song 2", GOAudioConstants.AudioType.SPOTIFY), stream), 0, null)
        // Reset after the new play request, so only the next 3 000 ms are counted. At one report a
        // second that makes 3, and the limit of 4 allows one extra tick at an edge.
        progressReports = 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        assertTrue(progressReports <= 4)

        // Paused: the progress reports stop.
        manager.togglePlayStop()
        assertEquals(GOAudioConstants.STATE_PAUSED, manager.playerStatus)
        // Lets the pause settle for 1 500 ms before position is sampled and the count is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        val pausedAt = manager.position
        progressReports = 0
        // Over a further 3 000 ms, position must not move and no progress intent may arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        assertEquals(pausedAt, manager.position)
        assertEquals(0, progressReports)

        // With two items queued, playNext moves from the Spotify item to the stream and must then
        // return false, since the stream is last.
        assertTrue(manager.playNext())
        waitFor { manager.playerStatus == GOAudioConstants.STATE_PLAYING }
        assertTrue(manager.isCurrentItem(stream))
        assertTrue(!manager.playNext())

        manager.stop()
        assertEquals(GOAudioConstants.STATE_STOPPED, manager.playerStatus)
        // After stop, no track is current.
        assertEquals(null, manager.currentTrack)
    }
}
