/*
 * Declares what a home activity must offer and a state machine, State, that walks it through
 * start-up: splash screen, interstitial ad, launch video, onboarding, then onAllStateProcessed.
 * processNextState acts on currentState, usually moving it forward and calling itself again, while
 * timed steps (ad display, fade-out, ad click) post runnables on the shared Handler that set a
 * state and resume the chain. The activity field must be set first; processNextState, dismissAd,
 * dismissSplashscreen and handleIntent do nothing while it is null. saveState and restoreState
 * carry the state number and whether the forwarded EXTRA_INTENT was already consumed.
 */
package com.allevan.android.goevent.root;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.Partner;
import com.allevan.android.goevent.goframework.metrics.GOMetrics;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.videoatlaunch.GOTeaserUtils;

public interface GOHomeActivity {

  /**
   * Request code used when step 4 starts the launch video for a result.
   */
  public int TEASER_REQUEST_CODE = 7767;

  /**
   * Key of an Intent nested in the launch intent; handleIntent starts it once and removes it.
   */
  public static final String EXTRA_INTENT =
      "com.allevan.android.goevent.extra.INTENT";

  public static final String EXTRA_METRIC_CATEGORY =
      "com.allevan.android.goevent.extra.CATEGORY";

  public static final String EXTRA_METRIC_ACTION =
      "com.allevan.android.goevent.extra.ACTION";

  public static final String EXTRA_METRIC_LABEL =
      "com.allevan.android.goevent.extra.LABEL";

  /**
   * Saved-state key set to true when EXTRA_INTENT was already gone at save time, so restoreState
   * removes it again from the recreated activity's intent and it is not started twice.
   */
  public static final String STATE_KEY_FORGET_EXTRA_INTENT =
      "com.allevan.android.goevent.state.FORGET_EXTRA_INTENT";

  /**
   * Called from STATE_DONE at most once per State, since firstStart is cleared right after.
   */
  public void onAllStateProcessed();

  public View getSplashscreenView();

  public View inflateSplashscreenView();

  public View getInterstitialAdView();

  public View inflateInterstitialAdView();

  public void startOnboarding();

  /**
   * Step numbers follow the case comments in processNextState: 0 start, 1 inflate splash, 2 after
   * splash, 3 inflate ad, 4 after ad, 5 after launch video, 6 onboarding, 7 done.
   */
  static class State {
    public static final int STATE_START    = 0;
    public static final int STATE_DONE     = 7;

    public int currentState   = STATE_START;
    public boolean firstStart = true;

    /**
     * Runs when the ad timer fires or after an ad click: moves to step 4 and hides the ad, fading
     * it out only when onboarding is disabled.
     */
    private Runnable adDismissRunnable = () -> {
      currentState = 4;
      dismissAd(!OnboardingConfig.isEnabled());
    };

    public Handler handler;
    public AppCompatActivity activity                    = null;
    public GCDetachableResultReceiver receiver;
    private Ad interstitialAd;

    private Runnable onSplashscreenDismissedRunnable = () -> {
      currentState = 2;
      processNextState();
      dismissSplashscreen();
    };

    public State() {
      // new Handler() binds to the constructing thread's Looper, so State must be built on a
      // thread that has one, such as the main thread.
      this.handler = new Handler();
      this.receiver = new GCDetachableResultReceiver(this.handler);
    }

    /**
     * Hides the ad view, then runs the next step, after the fade-out's duration when animated so
     * the step does not start mid-animation; if there is no ad view, processNextState is not
     * called.
     */
    public void dismissAd(boolean shouldAnimate) {
      if (activity != null) {
        if (activity instanceof GOHomeActivity
            && ((GOHomeActivity) activity).getInterstitialAdView() != null) {
          ((GOHomeActivity) activity).getInterstitialAdView().setVisibility(View.GONE);

          if (shouldAnimate) {
            Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            ((GOHomeActivity) activity).getInterstitialAdView().startAnimation(fadeOut);
            handler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    processNextState();
                  }
                },
                fadeOut.getDuration());
          } else {
            processNextState();
          }
        }
      }
    }

    public void dismissSplashscreen() {
      if (activity != null) {
        if (activity instanceof GOHomeActivity
            && ((GOHomeActivity) activity).getSplashscreenView() != null) {
          Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
          ((GOHomeActivity) activity).getSplashscreenView().setVisibility(View.GONE);
          ((GOHomeActivity) activity).getSplashscreenView().startAnimation(fadeOut);
        }
      }
    }

    /**
     * Acts only when the activity was started for a result by a caller in the app's own package,
     * since getCallingActivity is null otherwise. Either branch sets STATE_DONE, skipping the
     * remaining start-up steps.
     */
    public void handleIntent(Intent intent) {
      if (intent != null) {
        if(activity != null) {
          ComponentName caller = activity.getCallingActivity();
          if (caller != null && caller.getPackageName().equals("fm.golive.woohah94decae8")) {
            // launched from the notification
            String notificationId = intent.getStringExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
            if (notificationId != null) {
              GONotificationManager.Companion.from(activity).processNotification(notificationId, true);
              // Removing the id keeps the same notification from being processed again if this
              // intent is handled again.
              intent.removeExtra("com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID");
              currentState = STATE_DONE;

            } else if (intent.getParcelableExtra(EXTRA_INTENT) != null
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
              Intent nextIntent = intent.getParcelableExtra(EXTRA_INTENT);
              try {
                activity.startActivity(nextIntent);
              } catch (Exception e) {
                // no op
              }
              // Removed whether or not startActivity succeeded, so a failing intent is not
              // retried.
              intent.removeExtra(EXTRA_INTENT);
              currentState = STATE_DONE;
            }
          }
        }
      }
    }

    public void processNextState() {
      if (activity != null) {
        // Read at each step: both showing the ad and the onboarding decision depend on it.
        Boolean isOnboardingComplete = new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);

        switch (currentState) {
          // Both the start and the after-splash step fetch the interstitial and go straight to
          // step 3.
          case STATE_START:
          case 2: // after splashscreen
            interstitialAd = GOAdManager.Companion.from(activity).getAdInterstitial();
            currentState = 3;
            processNextState();
            break;
          case 1: // inflate splashscreen
            // Only inflates the splash view if absent and leaves the state at 1.
            if (activity instanceof GOHomeActivity
                && ((GOHomeActivity) activity).getSplashscreenView() == null) {
              ((GOHomeActivity) activity).inflateSplashscreenView();
            }
            break;
          case 3: // inflate interstitial ad
            // If the ad view already exists, this step does nothing and the state stays at 3.
            if (activity instanceof GOHomeActivity
                && ((GOHomeActivity) activity).getInterstitialAdView() == null) {
              Drawable drawable = interstitialAd != null && isOnboardingComplete ? interstitialAd.getImage(activity) : null;
              // No ad, no image, or onboarding not yet finished: the ad is skipped and step 4 runs
              // at once.
              if (drawable == null) {
                currentState = 4;
                processNextState();
                return;
              }

              View view = ((GOHomeActivity) activity).inflateInterstitialAdView();
              ImageView imageView = view.findViewById(R.id.ad_img);
              imageView.setContentDescription(
                      GOTextManager.from(activity).getString(100090));

              GOAnalyticsManager.Companion.from(activity)
                      .sendMetrics(GOMetrics.Ad.screenView(Integer.toString(interstitialAd.getId())));

              final String link = interstitialAd.getLink();

              // With an empty link the image is not clickable and only the display timer closes
              // the ad.
              if (!TextUtils.isEmpty(link)) {
                imageView.setOnClickListener(
                    new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        try {
                          Intent intent = null;

                          // Internal links yield an intent only when valid, others go through the
                          // URL helper; a null intent makes the tap do nothing.
                          if (link.startsWith("internal://")) { // Forget about invalid intents...
                            if (GOInternalUrlHelper.isValid(activity, link)) {
                              intent = GOInternalUrlHelper.getIntent(activity, link);
                            }
                          } else {
                            intent = GOIntentHelper.getUrlIntent(activity, link);
                          }

                          if (intent != null) {
                            // Replaces the display timer with one of Time.GD_SECOND so the ad
                            // closes shortly after the target opens; setting step 4 first keeps
                            // the later dismissal moving forward.
                            handler.removeCallbacks(adDismissRunnable);
                            handler.postDelayed(adDismissRunnable, Time.GD_SECOND);

                            currentState = 4;
                            activity.startActivity(intent);

                            GOAnalyticsManager.Companion.from(activity)
                                    .sendMetrics(GOMetrics.Ad.featureAdClick(String.valueOf(interstitialAd.getId()),
                                            String.valueOf(interstitialAd.getLink()), null));
                          }
                        } catch (Exception ignored) {
                        }
                      }
                    });
              }

              imageView.setImageDrawable(drawable);

              // Display time is ad_display_time units of Time.GD_SECOND; for example, a value of 5
              // gives 5 × Time.GD_SECOND.
              long delay =
                  Time.GD_SECOND * GOConfigManager.from(activity).getInt("ad_display_time");
              handler.postDelayed(adDismissRunnable, delay);
            }
            break;
          case 4: // after interstitial ad: launch video
            // The teaser flag is stored as soon as the video is launched, so it plays at most
            // once. The chain stops here and only resumes when processNextState is called again
            // with state 5.
            if (shouldShowTeaser(activity)) {
              activity.startActivityForResult(GOTeaserUtils.getTeaserIntent(activity, false), TEASER_REQUEST_CODE);
              new SecureSharedPreferences("goevent", activity).edit().putBoolean(GOUtils.getTeaserKey(), true).apply();
              currentState = 5;
            } else {
              currentState = 6;
              processNextState();
            }
            break;
          case 5: // after launch video
            currentState = 6;
            processNextState();
            break;
          case 6: // onboarding
            // Set before deciding, so both starting onboarding and the recursive call leave the
            // machine in STATE_DONE.
            currentState = STATE_DONE;

            // Onboarding starts when enabled and either a permission is missing before onboarding
            // was finished, or it was finished but privacy consent is activated and not yet given;
            // for example finished, privacy active, not accepted gives onboarding.
            if (activity instanceof GOHomeActivity
                && OnboardingConfig.isEnabled()
                && (hasMissingPermissions(activity) && !isOnboardingComplete
                    || isOnboardingComplete
                        && PrivacyHelper.isActivated() && !PrivacyHelper.hasAccepted(activity))) {
              ((GOHomeActivity) activity).startOnboarding();
              break;
            }

            // With onboarding enabled and nothing missing, it is marked finished so later launches
            // skip it.
            if (OnboardingConfig.isEnabled() && !hasMissingPermissions(activity)) {
              new SecureSharedPreferences("goevent", activity).edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), true).apply();
            }
            processNextState();
            break;
          case STATE_DONE:
            // Fires on the first pass only, and only when onboarding is disabled or already
            // finished; otherwise it waits for a later call.
            if (firstStart
                && (activity instanceof GOHomeActivity)
                && (!OnboardingConfig.isEnabled() || (OnboardingConfig.isEnabled() && isOnboardingComplete))) {
              ((GOHomeActivity) activity).onAllStateProcessed();
              firstStart = false;
            }
            break;
        }
      }
    }

    public void restoreState(Bundle savedInstanceState) {
      // Falls back to the start step when there is no saved bundle or no saved value.
      currentState = 0;

      if (savedInstanceState != null) {
        currentState = savedInstanceState.getInt(GOUtils.getStartingStateKey(), 0);
      }

      if (savedInstanceState != null
          && savedInstanceState.getBoolean(STATE_KEY_FORGET_EXTRA_INTENT, false)) {
        // Needs activity set before restoreState whenever the flag is true.
        activity.getIntent().removeExtra(EXTRA_INTENT);
      }
    }

    public void saveState(Bundle savedInstanceState) {
      // Needs activity set, since the intent is read unconditionally.
      savedInstanceState.putInt(GOUtils.getStartingStateKey(), currentState);
      savedInstanceState.putBoolean(
          GOHomeActivity.STATE_KEY_FORGET_EXTRA_INTENT,
          !activity.getIntent().hasExtra(GOHomeActivity.EXTRA_INTENT));
    }

    private static boolean hasMissingPermissions(Context context) {
      Boolean missingPermissions = false;
      // Stops at the first step that reports a missing permission; an empty step list gives false.
      for (OnboardingStepFragment listOnboardingFragment : Partner.getOnboardingConfig().getOnboardingListFragments()) {
        if (Boolean.FALSE.equals(listOnboardingFragment.hasPermission(context))) { // null: the step needs no permission
          missingPermissions = true;
          break;
        }
      }
      return missingPermissions;
    }

    private boolean shouldShowTeaser(Context context) {
      // The launch video is shown once: when teaser_url is set and it has not been shown yet.
      return !TextUtils.isEmpty(GOConfigManager.from(context).getString("teaser_url"))
          && !new SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getTeaserKey(), false);
    }
  }
}
