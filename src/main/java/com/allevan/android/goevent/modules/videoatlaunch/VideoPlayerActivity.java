/*
 * Plays the video whose URI is the launching intent's data in a VideoView with media controls,
 * showing a progress bar until the player is prepared. The activity closes when playback completes
 * or fails, and a boolean extra decides whether the closing transition is animated. Playback
 * starts in onResume and pauses in onPause, and the position is saved and restored across
 * recreation under "videoPosition". Each resume also sends a teaser-start analytics event.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.metrics.GOMetrics;

public class VideoPlayerActivity extends FragmentActivity {

    /**
     * Intent extra keys; this activity reads only the animate flag, which defaults to true.
     */
    public final static String EXTRA_ANIMATE_ON_FINISH = "com.allevan.android.goevent.extra.ANIMATE_ON_FINISH";
    public final static String EXTRA_METRICS_LABEL = "com.allevan.android.goevent.extra.METRICS_LABEL";
    public final static String EXTRA_METRICS_PLATFORM = "com.allevan.android.goevent.extra.METRICS_PLATFORM";

    private ProgressBar progressBar;
    private VideoView videoView;

    private boolean animateOnFinish;

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
        }
    };

    private OnErrorListener errorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // On a playback error the spinner is hidden and the activity closes.
            progressBar.setVisibility(View.GONE);
            finish();

            return false;
        }
    };

    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            finish();

            if (!animateOnFinish) {
                // A transition of 0, 0 right after finish closes the activity with no exit
                // animation.
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animateOnFinish = getIntent().getBooleanExtra(EXTRA_ANIMATE_ON_FINISH, true);

        setContentView(R.layout.video_player);

        videoView = findViewById(R.id.video);
        progressBar = findViewById(R.id.progress_bar);

        MediaController mediaController = new MediaController(this);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(getIntent().getData());
        videoView.requestFocus();

        if (savedInstanceState != null) {
            // Restores the saved playback position, in milliseconds, after recreation; VideoView
            // applies a seek requested before preparation once the player is ready.
            videoView.seekTo(savedInstanceState.getInt("videoPosition", 0));
        }

        videoView.setOnErrorListener(errorListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The completion listener is removed before playback stops so it cannot call finish during
        // teardown.
        videoView.setOnCompletionListener(null);
        videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts or resumes playback on every resume, including a return after onPause.
        videoView.start();

        // Sent on every resume, so a pause followed by a resume reports another start.
        GOAnalyticsManager.Companion.from(this)
                .sendMetrics(GOMetrics.Teaser.start(null, "https://teaser-media.example/festival/2021/"));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current position in milliseconds for onCreate to seek to.
        outState.putInt("videoPosition", videoView.getCurrentPosition());
    }
}
