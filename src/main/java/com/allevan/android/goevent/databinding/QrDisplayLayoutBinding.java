/*
 * Declares the binding for qr_display_layout: five view references fixed at construction, plus
 * static inflate and bind factories. Both factories resolve R.layout.qr_display_layout through
 * ViewDataBinding with DataBindingUtil's default component. Because there are no inputs, callers
 * set the views directly through these fields.
 */
package com.allevan.android.goevent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.allevan.android.goevent.R;

/**
 * Handle on the qr_display_layout layout: the code's image and text, the layout shown when there is no code, and
 * the action button. The layout binds no variables.
 */
public abstract class QrDisplayLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout codeUnavailableLayout;
  @NonNull
  public final ConstraintLayout mainConstraint;
  @NonNull
  public final Button qrActionButton;
  @NonNull
  public final TextView qrCodeText;
  @NonNull
  public final ImageView qrImageview;

  /**
   * Both ConstraintLayout parameters have the same type, so swapping them still compiles; the
   * subclass must pass them in the declared order.
   */
  protected QrDisplayLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout codeUnavailableLayout, ConstraintLayout mainConstraint, Button qrActionButton,
      TextView qrCodeText, ImageView qrImageview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codeUnavailableLayout = codeUnavailableLayout;
    this.mainConstraint = mainConstraint;
    this.qrActionButton = qrActionButton;
    this.qrCodeText = qrCodeText;
    this.qrImageview = qrImageview;
  }

  @NonNull
  public static QrDisplayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the new view is added to it.
    return ViewDataBinding.<QrDisplayLayoutBinding>inflateInternal(inflater, R.layout.qr_display_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static QrDisplayLayoutBinding bind(@NonNull View view) {
    // The view needs the root tag "layout/qr_display_layout_0". The app's mapper throws when the
    // tag is missing or different.
    return (QrDisplayLayoutBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.qr_display_layout);
  }
}
