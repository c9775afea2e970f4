/*
 * Starts and stops the CoLocator SDK according to config, consent, schedule and a user opt-out.
 * CoLocator counts as enabled only when an app key is configured, the CROWD_CONNECTED metric is
 * consented, the current period is During, and the disable flag is unset. startStopIfNeeded stops
 * it when disabled; otherwise it requests location permission, and only a grant starts it with the
 * activity. Any permission outcome sets permissionResolved. flush re-checks with no activity, so
 * it can stop a running instance but never start one.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.evidon.ConsentProvider;
import com.allevan.android.goevent.goframework.evidon.EvidonVendor;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;

import java.util.Date;

import net.crowdconnected.androidcolocator.CoLocator;

public class GOColocatorManager implements GOManager {

    private static GOColocatorManager instance;

    private Context appContext;
    /**
     * True from a successful start until stop; prevents starting twice.
     */
    private boolean started = false;
    public static final String LOG_TAG = "GOColocatorManager";
    private final ConsentProvider consentProvider;
    /**
     * Stays false until a permission request answers, and startCoLocator does nothing before then.
     */
    private boolean permissionResolved = false;

    private GOColocatorManager(Context context) {
        appContext = context.getApplicationContext();
        consentProvider = ConsentProvider.Companion.from(appContext);
    }

    @Override
    public void flush(Context context) {
        // With a null activity this only stops CoLocator once it is no longer enabled.
        startCoLocator(null);
    }

    public static GOColocatorManager from(Context context) {
        if (instance == null) {
            instance = new GOColocatorManager(context);
        }

        return instance;
    }

    public boolean isAvailable() {
        return hasAppKey() && consentProvider.isMetricEnabled(EvidonVendor.CROWD_CONNECTED);
    }

    public void startStopIfNeeded(FragmentActivity activity) {
        if (isColocatorEnabled()) {
            requestLocationAccess(activity);
        } else {
            stop();
        }
    }

    private boolean hasAppKey() {
        final GOConfigManager goConfig = GOConfigManager.from(appContext);
        final String apiKey = goConfig.getString("crowdconnected_appkey");
        return !TextUtils.isEmpty(apiKey);
    }

    private boolean isWithinSchedule() {
        final GOConfigManager goConfig = GOConfigManager.from(appContext);

        // Schedule bounds come from config strings, converted with the SQLite date helper.
        final Date scheduleStart = GCSQLiteUtils.dateFromSQLiteDate(goConfig.getString("crowdconnected_date_start"));
        final Date scheduleEnd = GCSQLiteUtils.dateFromSQLiteDate(goConfig.getString("crowdconnected_date_end"));

        // Use the configured schedule dates when they yield a known period
        final Constants.GOSchedulePeriod genericPeriod = goConfig.getGenericCurrentPeriod(scheduleStart, scheduleEnd, 0, 0);
        if (genericPeriod != Constants.GOSchedulePeriod.Unknown) {
            return genericPeriod == Constants.GOSchedulePeriod.During;
        }

        // Otherwise fall back to the general current period
        return goConfig.getCurrentPeriod(-1, 0) == Constants.GOSchedulePeriod.During;
    }

    public void stop() {
        // CoLocator.instance may be null if CoLocator was never started; started is reset either
        // way.
        final CoLocator instance = CoLocator.instance();
        if (instance != null) {
            instance.stop();
        }
        started = false;
    }

    private void startCoLocator(@Nullable FragmentActivity activity) {
        if (!permissionResolved) return;
        if (started) {
            if (!isColocatorEnabled()) {
                stop();
            }
            return;
        }
        // Starting needs both the enabled state and an activity, whose Application is passed to
        // CoLocator.start.
        if (isColocatorEnabled() && activity != null) {
            final GOTextManager textManager = GOTextManager.from(appContext);
            final NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = Constants.Channel.CoLocator.getChannelId(appContext);
            // From Android O, the service notification needs a channel, named and described with
            // text-manager strings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(channelId,
                        textManager.getString(800200), NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(textManager.getString(800201));
                notificationManager.createNotificationChannel(mChannel);
            }

            CoLocator.setServiceNotificationInfo((Application) appContext.getApplicationContext(),
                    textManager.getString(800200),
                    R.drawable.ic_stat_bar, channelId);

            final GOConfigManager goConfig = GOConfigManager.from(appContext);

            CoLocator.start(
                    activity.getApplication(),
                    goConfig.getString("crowdconnected_appkey")
            );
            started = true;

            // Tags the session with the user id from secure preferences, or an empty string if
            // none is stored.
            CoLocator.instance().addAlias("gc_user_id", new SecureSharedPreferences("goevent", appContext).getString(GOUtils.getGcUserIdKey(), ""));
        }
    }


    private void requestLocationAccess(FragmentActivity activity) {
        boolean isOnboardingFinished = (new SecureSharedPreferences("goevent", appContext)).getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);

        // With onboarding enabled, nothing happens until onboarding is finished and fine location
        // is already granted. In that case permissionResolved stays false.
        if (OnboardingConfig.isEnabled() && (!isOnboardingFinished || !PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))) {
            return;
        }

        final PermissionHelper.RequestPermissionListener permissionListener = new PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permission, int[] grantResults) {
                permissionResolved = true;
                startCoLocator(activity);
            }

            @Override
            public void moreExplanationsNeeded(String requestedPermission, int requestCode) {
                // Explanation-needed and refused outcomes mark the request resolved without
                // starting, so a later flush still cannot start CoLocator.
                permissionResolved = true;
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String permissions[], int[] grantResults) {
                permissionResolved = true;
            }
        };

        PermissionHelper.with(activity).requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, true, permissionListener);
    }

    private boolean isColocatorEnabled() {
        // The opt-out flag defaults to false, so CoLocator stays enabled unless the user disabled
        // it.
        return isAvailable() && isWithinSchedule() && !new SecureSharedPreferences("goevent", appContext).getBoolean(GOUtils.getColocatorDisable(), false);
    }
}
