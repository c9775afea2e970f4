/*
 * On creation, restores its own saved fields and the State's progress, hands the launch intent to
 * the State and starts its step sequence, with a splash view on top until the sequence is done.
 * Steps call back through GOHomeActivity and OnboardingListener. The teaser's activity result and
 * the end of onboarding each advance the sequence. onAllStateProcessed then builds the left menu
 * from the "features" setting and picks the feature to show. Deeplinks and PT web view callbacks
 * are forwarded to whichever fragment sits in the container.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.Partner;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingListener;
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper;
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment;
import com.allevan.android.goevent.modules.search.SearchActivity;
import com.allevan.android.goevent.root.GOHomeActivity;
import com.telrenia.module.ptwebview.interfaces.IPTWebViewListener;
import com.telrenia.module.ptwebview.types.PTWebRegData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The launcher: runs the start-up sequence (GOHomeActivity.State) behind the splash screen, then shows the app's
 * features, listed in the left menu, in the fragment container.
 */
public class MainMobileActivity extends GOFragmentActivity implements GOHomeActivity, OnboardingListener, IPTWebViewListener {

    /**
     * Bundle keys for the onboarding step and the shown feature, written in onSaveInstanceState
     * and read back in onCreate.
     */
    private static final String STATE_ONBOARDING_STEP = "com.allevan.android.goevent.state.ONBOARDING_STEP";
    private static final String STATE_FEATURE = "com.allevan.android.goevent.state.FEATURE";

    /**
     * Runs the start-up sequence; its activity reference is set in onCreate and cleared in
     * onDestroy.
     */
    private final State state = new State();
    private View splashscreenView;
    private View interstitialAdView;
    /**
     * -1 means no onboarding step is shown. proceedToNextStep increments before it indexes, so the
     * first step shown is index 0.
     */
    private int onboardingStep = -1;
    /** The feature shown in the container, whose screen Android restores there on a re-creation. */
    @Nullable
    private String shownFeature;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_mobile);
        // Read before the sequence resumes at processNextState, whose later callbacks use these
        // fields.
        if (savedInstanceState != null) {
            onboardingStep = savedInstanceState.getInt(STATE_ONBOARDING_STEP, -1);
            shownFeature = savedInstanceState.getString(STATE_FEATURE);
        }
        // The State calls back into this activity, so it is attached before it restores, reads the
        // intent or runs a step.
        state.activity = this;
        state.restoreState(savedInstanceState);
        state.handleIntent(getIntent());
        // The splash is added only while the sequence has work left; for example, it is not added
        // when a saved State was already STATE_DONE.
        if (state.currentState != State.STATE_DONE) inflateSplashscreenView();
        state.processNextState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link that arrives while the app runs goes straight to the screen shown; the link that
        // launched the app is handled in onAllStateProcessed instead.
        handleDeeplink(intent);
    }

    /** A deeplink (goevent://...) goes to the screen shown, which opens what it links to. */
    private void handleDeeplink(Intent intent) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Does nothing when the intent has no data or the container holds no GOFragment.
        if (intent.getData() != null && shown instanceof GOFragment) {
            ((GOFragment) shown).onDeeplinkFound(intent.getData(), intent.getExtras());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The State's posted runnables (ad dismiss, fade-out) find no activity once it is gone.
        state.activity = null;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        state.saveState(outState);
        outState.putInt(STATE_ONBOARDING_STEP, onboardingStep);
        outState.putString(STATE_FEATURE, shownFeature);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the teaser, whatever its result code, moves the sequence to its next
        // step.
        if (requestCode == TEASER_REQUEST_CODE) state.processNextState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View getSplashscreenView() {
        return splashscreenView;
    }

    @Override
    public View inflateSplashscreenView() {
        // Inflated with main_root as parent so that it gets that parent's layout params, then
        // added as main_root's last child.
        splashscreenView = getLayoutInflater().inflate(R.layout.splashscreen, (ViewGroup) findViewById(R.id.main_root), false);
        ((ViewGroup) findViewById(R.id.main_root)).addView(splashscreenView);
        return splashscreenView;
    }

    @Override
    public View getInterstitialAdView() {
        return interstitialAdView;
    }

    @Override
    public View inflateInterstitialAdView() {
        // Works like the splash view: each call inflates and adds a new view, and only the newest
        // is kept in the field.
        interstitialAdView = getLayoutInflater().inflate(R.layout.interstitial_ad, (ViewGroup) findViewById(R.id.main_root), false);
        ((ViewGroup) findViewById(R.id.main_root)).addView(interstitialAdView);
        return interstitialAdView;
    }

    /** Shows the onboarding steps one after the other, in the fragment container. */
    @Override
    public void startOnboarding() {
        // Restarting from -1 makes the next call show step 0 again, whatever step was shown
        // before.
        onboardingStep = -1;
        proceedToNextStep();
    }

    @Override
    public void proceedToNextStep() {
        // The step list is read from the partner config on every call, so its current size bounds
        // onboardingStep.
        List<OnboardingStepFragment> steps = Partner.getOnboardingConfig().getOnboardingListFragments();
        onboardingStep++;
        if (onboardingStep < steps.size()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, steps.get(onboardingStep)).commitAllowingStateLoss();
            return;
        }
        // Past the last step, or with an empty list, onboarding is marked finished in secure
        // preferences, privacy is accepted when that feature is on, and the start-up sequence
        // continues.
        onboardingStep = -1;
        new SecureSharedPreferences("goevent", this).putBoolean(GOUtils.getOnboardingIsFinishedKey(), true);
        if (PrivacyHelper.isActivated()) PrivacyHelper.setAccepted(this);
        state.processNextState();
    }

    /** The main screen: the left menu of the app's features, and the last (or first) feature shown. */
    @Override
    public void onAllStateProcessed() {
        state.dismissSplashscreen();
        GOColocatorManager.from(this).startStopIfNeeded(this);
        LinearLayout menu = findViewById(R.id.left_menu);
        menu.removeAllViews();
        JSONArray features = new JSONArray();
        // An empty or unparsable "features" setting leaves the array empty, so the menu gets no
        // entries.
        try {
            String value = GOConfigManager.from(this).getString("features");
            features = new JSONArray(value.isEmpty() ? "[]" : value);
        } catch (Exception ignored) {
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            final String id = feature.optString("id");
            // Copied into a final local so the click lambda can capture it.
            final int position = i;
            TextView entry = new TextView(this);
            // An entry without "title" shows its id.
            entry.setText(feature.optString("title", id));
            entry.setOnClickListener(v -> onLeftMenuFeatureSelected(id, position));
            menu.addView(entry);
        }
        // A re-created launcher keeps the screen restored in the container while the setting still has its feature.
        int restored = indexOf(features, shownFeature);
        String feature = FeatureHelper.getLastFeature();
        // With features [a, b] and a restored shownFeature "b", only entry 1 is selected and the
        // restored screen stays. With shownFeature null and last feature "b", feature b is shown
        // at position 1. A last feature missing from the list is still shown, with entry 0
        // selected.
        if (restored >= 0) {
            // Keeps FeatureHelper's last feature in step with the restored screen, which is not
            // replaced.
            FeatureHelper.setLastFeature(shownFeature);
            for (int i = 0; i < menu.getChildCount(); i++) menu.getChildAt(i).setSelected(i == restored);
        } else if (feature != null) onLeftMenuFeatureSelected(feature, Math.max(0, indexOf(features, feature)));
        // The link that started the app goes to the screen shown, once (onNewIntent hands on the later ones).
        if (getIntent().getData() != null) {
            // Runs queued fragment transactions first, so the lookup in handleDeeplink finds the
            // screen just chosen.
            getSupportFragmentManager().executePendingTransactions();
            handleDeeplink(getIntent());
            // Clearing the data keeps a later onAllStateProcessed from handing on the same link
            // again.
            getIntent().setData(null);
        }
    }

    /**
     * Linear search by "id". A null or unknown id gives -1, since String.equals(null) is false.
     */
    private static int indexOf(JSONArray features, String id) {
        for (int i = 0; i < features.length(); i++) {
            if (features.optJSONObject(i).optString("id").equals(id)) return i;
        }
        return -1;
    }

    /** Shows the feature and marks its entry of the left menu as selected. */
    public void onLeftMenuFeatureSelected(String feature, int position) {
        FeatureHelper.FragmentIntent intent = FeatureHelper.getFragmentIntentForFeature(this, feature);
        FeatureHelper.setLastFeature(feature);
        // shownFeature is what onSaveInstanceState stores, so a re-created launcher keeps this
        // screen instead of replacing it.
        shownFeature = feature;
        LinearLayout menu = findViewById(R.id.left_menu);
        // Only the entry at position is selected, and every other entry is cleared.
        for (int i = 0; i < menu.getChildCount(); i++) menu.getChildAt(i).setSelected(i == position);
        replaceFragment(intent.getClzz(), intent.getArgs());
    }

    /** The PT web views report to the activity, which hands their calls on to the PT screen shown. */
    @Nullable
    private IPTWebViewListener ptScreen() {
        // Null when the container is empty or its fragment is not an IPTWebViewListener. In that
        // case each callback below does nothing, and onWebReg returns null.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof IPTWebViewListener ? (IPTWebViewListener) shown : null;
    }

    @Override
    public void displaySpinner() {
        if (ptScreen() != null) ptScreen().displaySpinner();
    }

    @Override
    public void dismissSpinner() {
        if (ptScreen() != null) ptScreen().dismissSpinner();
    }

    @Override
    public void onPageLoaded(@NonNull String url) {
        if (ptScreen() != null) ptScreen().onPageLoaded(url);
    }

    @Nullable
    @Override
    public String onWebReg(@NonNull PTWebRegData data, @Nullable String redirectUrl) {
        return ptScreen() != null ? ptScreen().onWebReg(data, redirectUrl) : null;
    }

    @Override
    public void onReceivedError(int errorCode, @NonNull String failingUrl) {
        if (ptScreen() != null) ptScreen().onReceivedError(errorCode, failingUrl);
    }

    /** The app's search (SearchActivity) looks through the shows: artists and events. */
    @Override
    public void startSearch(@Nullable String initialQuery, boolean selectInitialQuery, @Nullable Bundle appSearchData, boolean globalSearch) {
        // A caller's bundle is reused and gets the search type added to it; a new bundle is made
        // when none is given.
        Bundle data = appSearchData != null ? appSearchData : new Bundle();
        data.putInt(SearchActivity.EXTRA_SEARCH_TYPE, SearchActivity.SearchType.SHOWS);
        super.startSearch(initialQuery, selectInitialQuery, data, globalSearch);
    }

    public void hidePlayerPopup() {
        findViewById(R.id.player_popup).setVisibility(View.GONE);
    }
}
