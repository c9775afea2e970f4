/*
 * Declares the binding for onboarding_dialog_page: ten view references fixed at construction, one
 * bindable OnboardingStepViewData, and two inflate factories. The getter for the view data is
 * here, and its setter is left to the subclass. The three-argument inflate passes
 * DataBindingUtil's default component to the four-argument one, which is the only one that calls
 * inflateInternal with R.layout.onboarding_dialog_page. No static bind(View) is declared here.
 */
package com.allevan.android.goevent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.onboarding.step.viewdata.OnboardingStepViewData;

/**
 * Handle on the onboarding_dialog_page layout, bound to one OnboardingStepViewData.
 */
public abstract class OnboardingDialogPageBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout onboardingBodyContainer;

  @NonNull
  public final AppCompatTextView onboardingBodyText;

  @NonNull
  public final ConstraintLayout onboardingButtonsContainer;

  @NonNull
  public final ConstraintLayout onboardingConstraintlayout;

  @NonNull
  public final AppCompatButton onboardingInfoButton;

  @NonNull
  public final AppCompatTextView onboardingInfoTextview;

  @NonNull
  public final AppCompatButton onboardingNegativeButton;

  @NonNull
  public final AppCompatButton onboardingPositiveButton;

  @NonNull
  public final ScrollView onboardingScrollview;

  @NonNull
  public final AppCompatTextView onboardingTitle;

  /**
   * Stays null until setViewData runs; getViewData returns whatever the subclass stored, including
   * null.
   */
  @Bindable
  protected OnboardingStepViewData mViewData;

  /**
   * The two ConstraintLayout and three AppCompatButton parameters share types, so swapped
   * arguments still compile; a subclass must pass them in exactly this order.
   */
  protected OnboardingDialogPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout onboardingBodyContainer,
      AppCompatTextView onboardingBodyText,
      ConstraintLayout onboardingButtonsContainer,
      ConstraintLayout onboardingConstraintlayout,
      AppCompatButton onboardingInfoButton,
      AppCompatTextView onboardingInfoTextview,
      AppCompatButton onboardingNegativeButton,
      AppCompatButton onboardingPositiveButton,
      ScrollView onboardingScrollview,
      AppCompatTextView onboardingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onboardingBodyContainer = onboardingBodyContainer;
    this.onboardingBodyText = onboardingBodyText;
    this.onboardingButtonsContainer = onboardingButtonsContainer;
    this.onboardingConstraintlayout = onboardingConstraintlayout;
    this.onboardingInfoButton = onboardingInfoButton;
    this.onboardingInfoTextview = onboardingInfoTextview;
    this.onboardingNegativeButton = onboardingNegativeButton;
    this.onboardingPositiveButton = onboardingPositiveButton;
    this.onboardingScrollview = onboardingScrollview;
    this.onboardingTitle = onboardingTitle;
  }

  /**
   * Abstract: getViewData shows only what the subclass's implementation keeps in mViewData.
   */
  public abstract void setViewData(@Nullable OnboardingStepViewData viewData);

  @Nullable
  public OnboardingStepViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static OnboardingDialogPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Through the app's mapper, the default component ends up in the
    // OnboardingDialogPageBindingImpl constructor.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OnboardingDialogPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Although it is marked deprecated, this overload does the work, and the three-argument form
    // depends on it.
    return ViewDataBinding.<OnboardingDialogPageBinding>inflateInternal(inflater, R.layout.onboarding_dialog_page, root, attachToRoot, component);
  }
}
