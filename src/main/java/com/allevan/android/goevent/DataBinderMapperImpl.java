package com.allevan.android.goevent;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.databinding.OnboardingDialogPageBindingImpl;
import com.allevan.android.goevent.databinding.OnboardingPageBindingImpl;

/**
 * Maps the app's data-bound layouts to their binding classes (generated style).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ONBOARDINGDIALOGPAGE = 1;

  private static final int LAYOUT_ONBOARDINGPAGE = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.onboarding_dialog_page, LAYOUT_ONBOARDINGDIALOGPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.onboarding_page, LAYOUT_ONBOARDINGPAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ONBOARDINGDIALOGPAGE: {
          if ("layout/onboarding_dialog_page_0".equals(tag)) {
            return new OnboardingDialogPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_dialog_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ONBOARDINGPAGE: {
          if ("layout/onboarding_page_0".equals(tag)) {
            return new OnboardingPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for onboarding_page is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/onboarding_dialog_page_0": return R.layout.onboarding_dialog_page;
      case "layout/onboarding_page_0": return R.layout.onboarding_page;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR.viewData ? "viewData" : null;
  }
}
