/*
 * Binds one OnboardingStepViewData onto the texts and text colors of an onboarding dialog page:
 * the title, body, info text, info button and the positive and negative buttons. setViewData
 * stores the value, sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings copies and clears the bits, and when either bit is set it rewrites all six views
 * together. The scroll view, body container and buttons container are handed to the superclass but
 * get no values here.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.OnboardingStepViewData;

public class OnboardingDialogPageBindingImpl extends OnboardingDialogPageBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Gives the three views with these ids slots 7, 8 and 9 of the bindings array. Slots 0 to
        // 6 hold the root and the six views that executeBindings writes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.onboarding_scrollview, 7);
        sViewsWithIds.put(com.allevan.android.goevent.R.id.onboarding_body_container, 8);
        sViewsWithIds.put(R.id.onboarding_buttons_container, 9);
    }

    public OnboardingDialogPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover indices 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private OnboardingDialogPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. The array entries follow the superclass constructor's parameter
        // order, not index order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (android.widget.ScrollView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // Tags are cleared only on the root and the six written views, before setRootTag stores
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
                // 0x2 is the full-refresh bit. It shares the 0x3 mask with setViewData's 0x1, so
                // either bit rewrites all six views.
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
        // Only id 12 is known, and its value must be an OnboardingStepViewData or the cast throws;
        // any other id returns false.
        boolean variableSet = true;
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
        // Stores the value, sets bit 0x1 and notifies id 12, the same id setVariable accepts.
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because no fields are observed. A later change inside the same
        // OnboardingStepViewData shows only after setViewData or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock, so a bit set by a setter during this pass
            // is handled in the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null viewData every text stays null and every color stays 0, which as an ARGB int
        // is fully transparent, and these values are still written below.
        java.lang.String viewDataNegativeButtonText = null;
        int viewDataButtonTextColor = 0;
        int viewDataTitleColor = 0;
        java.lang.CharSequence viewDataInfoButtonText = null;
        java.lang.String viewDataPositiveButtonText = null;
        // viewData
        OnboardingStepViewData viewData = mViewData;
        java.lang.String viewDataTitle = null;
        int viewDataBodyColor = 0;
        java.lang.String viewDataInfoText = null;
        int viewDataTextColor = 0;
        java.lang.String viewDataBody = null;

        if ((dirtyFlags & 0x3L) != 0) {



                if (viewData != null) {
                    // read viewData.negativeButtonText
                    viewDataNegativeButtonText = viewData.getNegativeButtonText();
                    // read viewData.buttonTextColor
                    viewDataButtonTextColor = viewData.getButtonTextColor();
                    // read viewData.titleColor
                    viewDataTitleColor = viewData.getTitleColor();
                    // read viewData.infoButtonText
                    viewDataInfoButtonText = viewData.getInfoButtonText();
                    // read viewData.positiveButtonText
                    viewDataPositiveButtonText = viewData.getPositiveButtonText();
                    // read viewData.title
                    viewDataTitle = viewData.getTitle();
                    // read viewData.infoText
                    viewDataInfoText = viewData.getInfoText();
                    // read viewData.body
                    viewDataBody = viewData.getBody();
                    // read viewData.bodyColor
                    viewDataBodyColor = viewData.getBodyColor();
                    // read viewData.textColor
                    viewDataTextColor = viewData.getTextColor();
                }
        }
        // The info button and info text share textColor, and both buttons share buttonTextColor;
        // the body and title each have their own color.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingBodyText, viewDataBody);
            this.onboardingBodyText.setTextColor(viewDataBodyColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingInfoButton, viewDataInfoButtonText);
            this.onboardingInfoButton.setTextColor(viewDataTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingInfoTextview, viewDataInfoText);
            this.onboardingInfoTextview.setTextColor(viewDataTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingNegativeButton, viewDataNegativeButtonText);
            this.onboardingNegativeButton.setTextColor(viewDataButtonTextColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onboardingPositiveButton, viewDataPositiveButtonText);
            this.onboardingPositiveButton.setTextColor(viewDataButtonTextColor);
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
