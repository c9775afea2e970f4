/*
 * Binds one OnboardingStepViewData onto an onboarding page. Besides the texts and text colors of
 * the title, body, info text, info button and two buttons, it sets each button's visibility,
 * background drawable and left image. setViewData stores the value and sets bit 0x1, while
 * invalidateAll sets bit 0x2. executeBindings copies and clears the bits, and when either bit is
 * set it rewrites all six views at once. The guideline, scroll view, privacy container and two
 * containers are handed to the superclass but get no values here.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.OnboardingStepViewData;

public class OnboardingPageBindingImpl extends OnboardingPageBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Gives the five views with these ids slots 7 to 11 of the bindings array. Slots 0 to 6
        // hold the root and the six views written in executeBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_guideline, 7);
        sViewsWithIds.put(R.id.onboarding_scrollview, 8);
        sViewsWithIds.put(com.allevan.android.goevent.R.id.onboarding_body_container, 9);
        sViewsWithIds.put(R.id.onboarding_privacy, 10);
        sViewsWithIds.put(R.id.onboarding_buttons_container, 11);
    }

    public OnboardingPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots cover indices 0 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private OnboardingPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The entries follow the superclass constructor's parameter order,
        // not index order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ScrollView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // Tags are cleared only on the root and the six written views before setRootTag stores
        // this binding on root.
        this.onboardingBodyText.setTag(null);
        this.onboardingConstraintlayout.setTag(null);
        this.onboardingInfoButton.setTag(null);
        this.onboardingInfoTextview.setTag(null);
        this.onboardingNegativeButton.setTag(null);
        this.onboardingPositiveButton.setTag(null);
        this.onboardingTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit. Together with setViewData's 0x1 it forms the 0x3
                // mask, so either bit rewrites every view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 12 is known, and its value must be an OnboardingStepViewData or the cast throws;
        // any other id returns false.
        if (12 == variableId) {
            setViewData((OnboardingStepViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewData(@Nullable OnboardingStepViewData ViewData) {
        // Stores the value, sets bit 0x1 and notifies id 12, matching setVariable.
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because nothing is observed. Changes inside the same viewData show only
        // after setViewData or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setter running during this pass schedules
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults for a null viewData: null texts, image names and background, and 0 for the
        // colors and visibilities. Since View.VISIBLE is 0, a null viewData leaves both buttons
        // visible with no text, a fully transparent text color, and null passed to the drawable
        // helpers.
        java.lang.String viewDataNegativeButtonText = null;
        int viewDataButtonTextColor = 0;
        int viewDataTitleColor = 0;
        java.lang.String viewDataNegativeButtonImage = null;
        java.lang.CharSequence viewDataInfoButtonText = null;
        java.lang.String viewDataPositiveButtonImage = null;
        java.lang.String viewDataPositiveButtonText = null;
        java.lang.String viewDataTitle = null;
        // viewData
        OnboardingStepViewData viewData = mViewData;
        int viewDataNegativeButtonVisibility = 0;
        java.lang.String viewDataImageButtonColor = null;
        android.graphics.drawable.Drawable viewDataRoundedBackground = null;
        int viewDataBodyColor = 0;
        java.lang.String viewDataInfoText = null;
        int viewDataTextColor = 0;
        java.lang.String viewDataBody = null;
        int viewDataPositiveButtonVisibility = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // Reads every field the views need in one pass; nothing is read when viewData is
                // null.
                if (viewData != null) {
                    // read viewData.negativeButtonText
                    viewDataNegativeButtonText = viewData.getNegativeButtonText();
                    // read viewData.buttonTextColor
                    viewDataButtonTextColor = viewData.getButtonTextColor();
                    // read viewData.titleColor
                    viewDataTitleColor = viewData.getTitleColor();
                    // read viewData.negativeButtonImage
                    viewDataNegativeButtonImage = viewData.getNegativeButtonImage();
                    // read viewData.infoButtonText
                    viewDataInfoButtonText = viewData.getInfoButtonText();
                    // read viewData.positiveButtonImage
                    viewDataPositiveButtonImage = viewData.getPositiveButtonImage();
                    // read viewData.positiveButtonText
                    viewDataPositiveButtonText = viewData.getPositiveButtonText();
                    // read viewData.title
                    viewDataTitle = viewData.getTitle();
                    // read viewData.negativeButtonVisibility
                    viewDataNegativeButtonVisibility = viewData.getNegativeButtonVisibility();
                    // read viewData.imageButtonColor
                    viewDataImageButtonColor = viewData.getImageButtonColor();
                    // read viewData.roundedBackground
                    viewDataRoundedBackground = viewData.getRoundedBackground();
                    // read viewData.infoText
                    viewDataInfoText = viewData.getInfoText();
                    // read viewData.body
                    viewDataBody = viewData.getBody();
                    // read viewData.bodyColor
                    viewDataBodyColor = viewData.getBodyColor();
                    // read viewData.textColor
                    viewDataTextColor = viewData.getTextColor();
                    // read viewData.positiveButtonVisibility
                    viewDataPositiveButtonVisibility = viewData.getPositiveButtonVisibility();
                }
        }
        // Both buttons get the same text color, the same Drawable object from roundedBackground
        // and the same imageButtonColor. They differ only in text, visibility and left image name.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingBodyText, viewDataBody);
            this.onboardingBodyText.setTextColor(viewDataBodyColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingInfoButton, viewDataInfoButtonText);
            this.onboardingInfoButton.setTextColor(viewDataTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingInfoTextview, viewDataInfoText);
            this.onboardingInfoTextview.setTextColor(viewDataTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingNegativeButton, viewDataNegativeButtonText);
            this.onboardingNegativeButton.setTextColor(viewDataButtonTextColor);
            // The int from viewData goes straight to setVisibility, so it must be View.VISIBLE,
            // INVISIBLE or GONE.
            this.onboardingNegativeButton.setVisibility(viewDataNegativeButtonVisibility);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoButtonBackgroundDrawable(this.onboardingNegativeButton, viewDataRoundedBackground);
            // The left image name and its color key both come from viewData as strings.
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDrawableLeft(this.onboardingNegativeButton, viewDataNegativeButtonImage, viewDataImageButtonColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingPositiveButton, viewDataPositiveButtonText);
            this.onboardingPositiveButton.setTextColor(viewDataButtonTextColor);
            this.onboardingPositiveButton.setVisibility(viewDataPositiveButtonVisibility);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoButtonBackgroundDrawable(this.onboardingPositiveButton, viewDataRoundedBackground);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDrawableLeft(this.onboardingPositiveButton, viewDataPositiveButtonImage, viewDataImageButtonColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingTitle, viewDataTitle);
            this.onboardingTitle.setTextColor(viewDataTitleColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewData
        flag 1 (0x2L): null
    flag mapping end*/
}
