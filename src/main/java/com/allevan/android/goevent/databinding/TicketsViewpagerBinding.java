/*
 * Declares the binding for tickets_viewpager: seven view references fixed at construction, plus
 * static inflate and bind factories. Both factories resolve R.layout.tickets_viewpager through
 * ViewDataBinding with DataBindingUtil's default component. Because there are no inputs, callers
 * switch between the pager, the empty layout and the loading bar through these fields.
 */
package com.allevan.android.goevent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;

/**
 * Handle on the tickets_viewpager layout: the tickets' pager with its indicator and button, the
 * empty layout with its button, and the loading bar. The layout binds no variables.
 */
public abstract class TicketsViewpagerBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout emptyTicketsLayout;

  @NonNull
  public final ProgressBar loadingPanel;

  @NonNull
  public final Button manageTickets;

  @NonNull
  public final Button myAccountLink;

  @NonNull
  public final ConstraintLayout ticketsLayout;

  @NonNull
  public final DotPageIndicatorView ticketPageIndicator;

  @NonNull
  public final ViewPager2 ticketsPager;

  /**
   * Two ConstraintLayout and two Button parameters share types, so swapped arguments still
   * compile; the subclass must keep this order.
   */
  protected TicketsViewpagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout emptyTicketsLayout, ProgressBar loadingPanel, Button manageTickets,
      Button myAccountLink, ConstraintLayout ticketsLayout,
      DotPageIndicatorView ticketPageIndicator, ViewPager2 ticketsPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyTicketsLayout = emptyTicketsLayout;
    this.loadingPanel = loadingPanel;
    this.manageTickets = manageTickets;
    this.myAccountLink = myAccountLink;
    this.ticketsLayout = ticketsLayout;
    this.ticketPageIndicator = ticketPageIndicator;
    this.ticketsPager = ticketsPager;
  }

  @NonNull
  public static TicketsViewpagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the new view is added to it.
    return ViewDataBinding.<TicketsViewpagerBinding>inflateInternal(inflater, R.layout.tickets_viewpager, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static TicketsViewpagerBinding bind(@NonNull View view) {
    // The view needs the root tag "layout/tickets_viewpager_0". The app's mapper throws
    // RuntimeException when the tag is missing and IllegalArgumentException when it is different.
    return (TicketsViewpagerBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.tickets_viewpager);
  }
}
