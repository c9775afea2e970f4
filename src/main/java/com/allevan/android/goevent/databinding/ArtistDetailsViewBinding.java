/*
 * Gives typed handles to the views of the artist_details_view layout and holds the eight variables
 * that drive it: an artist model, a click listener, three lists and three Boolean flags. Callers
 * get an instance through inflate or bind, then push data through the abstract setters. The
 * concrete subclass records what changed and refreshes the matching views, while the getters here
 * just return the last value set.
 */
package com.allevan.android.goevent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.model.Artist;
import com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener;

import java.util.List;

/**
 * Every view field is final and assigned once in the constructor, so a binding stays tied to the
 * single view tree it was built for.
 */
public abstract class ArtistDetailsViewBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView coverRecycler;

  @NonNull
  public final AppCompatTextView descriptionTextView;

  @NonNull
  public final RecyclerView eventsRecycler;

  @NonNull
  public final AppCompatImageView favoriteStar;

  @NonNull
  public final RecyclerView friendsRecycler;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final RecyclerView linksRecycler;

  @NonNull
  public final RecyclerView listenRecycler;

  @NonNull
  public final RecyclerView showsRecycler;

  @NonNull
  public final LinearLayout subtitleWrapper;

  @NonNull
  public final RecyclerView tagsRecycler;

  @NonNull
  public final AppCompatTextView title;

  /**
   * The m-prefixed variables are written only by the subclass setters. The Lists carry no element
   * type here, so how each list is shown is left to the subclass.
   */
  @Bindable
  protected List mEventList;

  @Bindable
  protected List mFriendList;

  /**
   * These are Boolean wrappers rather than booleans, so they can hold null, and they do until the
   * matching setter runs.
   */
  @Bindable
  protected Boolean mHasFavoriteButton;

  @Bindable
  protected Boolean mHasSubtitleWrapper;

  @Bindable
  protected Boolean mIsSharingHidden;

  @Bindable
  protected ArtistClickListener mListener;

  @Bindable
  protected Artist mModel;

  @Bindable
  protected List mShowList;

  /**
   * _localFieldCount goes straight to the base class as the number of observable fields the
   * binding watches; the view arguments become the public fields in the same order.
   */
  protected ArtistDetailsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView coverRecycler, AppCompatTextView descriptionTextView,
      RecyclerView eventsRecycler, AppCompatImageView favoriteStar,
      RecyclerView friendsRecycler, AppCompatImageView image, RecyclerView linksRecycler,
      RecyclerView listenRecycler, RecyclerView showsRecycler, LinearLayout subtitleWrapper,
      RecyclerView tagsRecycler, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverRecycler = coverRecycler;
    this.descriptionTextView = descriptionTextView;
    this.eventsRecycler = eventsRecycler;
    this.favoriteStar = favoriteStar;
    this.friendsRecycler = friendsRecycler;
    this.image = image;
    this.linksRecycler = linksRecycler;
    this.listenRecycler = listenRecycler;
    this.showsRecycler = showsRecycler;
    this.subtitleWrapper = subtitleWrapper;
    this.tagsRecycler = tagsRecycler;
    this.title = title;
  }

  /**
   * The setters are abstract so that the subclass can flag the change and schedule a rebind, not
   * just store the value.
   */
  public abstract void setEventList(@Nullable List eventList);

  /**
   * Returns exactly what was last passed to setEventList, including null, straight from the field.
   */
  @Nullable
  public List getEventList() {
    return mEventList;
  }

  public abstract void setFriendList(@Nullable List friendList);

  @Nullable
  public List getFriendList() {
    return mFriendList;
  }

  public abstract void setHasFavoriteButton(@Nullable Boolean hasFavoriteButton);

  @Nullable
  public Boolean getHasFavoriteButton() {
    return mHasFavoriteButton;
  }

  public abstract void setHasSubtitleWrapper(@Nullable Boolean hasSubtitleWrapper);

  @Nullable
  public Boolean getHasSubtitleWrapper() {
    return mHasSubtitleWrapper;
  }

  public abstract void setIsSharingHidden(@Nullable Boolean isSharingHidden);

  @Nullable
  public Boolean getIsSharingHidden() {
    return mIsSharingHidden;
  }

  public abstract void setListener(@Nullable ArtistClickListener listener);

  @Nullable
  public ArtistClickListener getListener() {
    return mListener;
  }

  /**
   * Setting the model is what fills most of the views; the lists and flags each drive only a few.
   */
  public abstract void setModel(@Nullable Artist model);

  @Nullable
  public Artist getModel() {
    return mModel;
  }

  public abstract void setShowList(@Nullable List showList);

  @Nullable
  public List getShowList() {
    return mShowList;
  }

  /**
   * Uses the global default binding component; root and attachToRoot behave as in
   * LayoutInflater.inflate.
   */
  @NonNull
  public static ArtistDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ArtistDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout and builds the binding in one step; the layout resource id fixes which
    // binding type comes back.
    return ViewDataBinding.<ArtistDetailsViewBinding>inflateInternal(inflater, R.layout.artist_details_view, root, attachToRoot, component);
  }

  @NonNull
  public static ArtistDetailsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ArtistDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the view unattached, without layout params
    // from any parent.
    return ViewDataBinding.<ArtistDetailsViewBinding>inflateInternal(inflater, R.layout.artist_details_view, null, false, component);
  }

  /**
   * Meant for a view that was already inflated from artist_details_view.
   */
  public static ArtistDetailsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ArtistDetailsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast only holds if the view came from this layout.
    return (ArtistDetailsViewBinding)bind(component, view, R.layout.artist_details_view);
  }
}
