/*
 * Android data binding uses these constants as integer ids for bindable variable names, such as
 * when notifying that a property changed or when setting a variable on a binding. The 44 named ids
 * take each value from 1 to 44 exactly once, so no two names share an id.
 */
package com.allevan.android.goevent;

public class BR {
  /**
   * Zero is kept apart from the named ids and stands for every property at once, so a change
   * reported with it refreshes all bindings.
   */
  public static final int _all = 0;

  /**
   * Constants are listed by name, not by value; for example, 26 sits between 0 and 40. Being
   * compile-time constants, their values are copied into referring classes, so renumbering needs
   * those recompiled.
   */
  public static final int activeOrderViewData = 26;

  public static final int artistTitle = 40;

  public static final int cartItemClickListener = 15;

  public static final int cartItemViewData = 10;

  public static final int cartViewData = 4;

  public static final int checkboxClickListener = 2;

  public static final int checkboxTitle = 42;

  public static final int choice = 44;

  public static final int eventList = 3;

  public static final int friend = 20;

  public static final int friendList = 23;

  public static final int hasFavoriteButton = 35;

  public static final int hasSubtitleWrapper = 9;

  public static final int isOrderError = 38;

  public static final int isSharingHidden = 39;

  public static final int itemPosition = 24;

  public static final int link = 6;

  public static final int listener = 7;

  public static final int model = 21;

  public static final int orderClickListener = 41;

  public static final int orderHistoryDetailItemClickListener = 1;

  public static final int orderItemViewData = 43;

  public static final int orderList = 32;

  public static final int orderViewData = 14;

  public static final int performance = 37;

  public static final int receiptButtonClickListener = 29;

  public static final int receiptViewData = 5;

  public static final int show = 8;

  public static final int showList = 34;

  public static final int showLocateButton = 25;

  public static final int speakerList = 13;

  public static final int vendor = 18;

  public static final int vendorClickListener = 33;

  public static final int vendorItem = 31;

  public static final int vendorItemClickListener = 36;

  public static final int vendorItemDetailViewData = 17;

  public static final int vendorItemViewData = 27;

  public static final int vendorItemsList = 22;

  public static final int vendorItemsViewData = 11;

  public static final int vendorList = 19;

  public static final int vendorMapButtonClickListener = 30;

  public static final int vendorViewData = 16;

  public static final int venueListener = 28;

  public static final int viewData = 12;
}
