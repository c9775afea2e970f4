package com.allevan.android.goevent.goframework.manager;


/**
 * The partner edition of the app, from the setting "partner" ("lne": Live Nation, with its fans onboarding and
 * analytics).
 */
public final class Partner {

    public static boolean isLne() {
        return "lne".equals(GOConfigManager.from(null).getString("partner"));
    }

    /** The onboarding of this edition. */
    public static com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig getOnboardingConfig() {
        return new com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig();
    }
}
