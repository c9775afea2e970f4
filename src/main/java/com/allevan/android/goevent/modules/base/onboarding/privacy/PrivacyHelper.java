package com.allevan.android.goevent.modules.base.onboarding.privacy;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The privacy notice: activated by the setting "privacy_enabled", accepted once the user has gone through the
 * onboarding that shows it.
 */
public final class PrivacyHelper {

    public static boolean isActivated() {
        return GOConfigManager.from(null).getBoolean("privacy_enabled");
    }

    public static boolean hasAccepted(Context context) {
        return new SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getPrivacyAcceptedKey(), false);
    }

    public static void setAccepted(Context context) {
        new SecureSharedPreferences("goevent", context).putBoolean(GOUtils.getPrivacyAcceptedKey(), true);
    }
}
