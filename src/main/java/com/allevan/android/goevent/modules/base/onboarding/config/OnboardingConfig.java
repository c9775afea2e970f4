package com.allevan.android.goevent.modules.base.onboarding.config;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The onboarding of the app's config: "onboarding_enabled", and "onboarding_steps", the step fragments' class names
 * in order.
 */
public class OnboardingConfig {

    public static boolean isEnabled() {
        return GOConfigManager.from(null).getBoolean("onboarding_enabled");
    }

    /** New instances of the onboarding steps, in order. */
    public List<OnboardingStepFragment> getOnboardingListFragments() {
        List<OnboardingStepFragment> steps = new ArrayList<>();
        try {
            String value = GOConfigManager.from(null).getString("onboarding_steps");
            JSONArray names = new JSONArray(value.isEmpty() ? "[]" : value);
            for (int i = 0; i < names.length(); i++) {
                steps.add((OnboardingStepFragment) Class.forName(names.getString(i)).newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad onboarding_steps setting", e);
        }
        return steps;
    }
}
