/*
 * Declares the binding for event_details_view: ten non-null view references fixed by the
 * constructor, seven bindable inputs, and static inflate and bind factories. Each input is read by
 * a plain getter and written by an abstract setter. A subclass supplies the views and implements
 * the setters. Both factories go through ViewDataBinding with DataBindingUtil's default component,
 * and the app's mapper turns R.layout.event_details_view into EventDetailsViewBindingImpl.
 */
package com.allevan.android.goevent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.model.Event;
import com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener;
import java.util.List;

/**
 * Handle on the event_details_view layout. The view fields are set once in the constructor; the seven bindable
 * values start null and change only through their setters, which schedule a refresh of the views.
 */
public abstract class EventDetailsViewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView descriptionTextView;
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
  public final RecyclerView speakersRecycler;
  @NonNull
  public final RecyclerView tagsRecycler;
  @NonNull
  public final AppCompatTextView title;
  /**
   * The three list inputs are raw List, so nothing here checks their element types.
   */
  @Bindable
  protected List mFriendList;
  /**
   * This is a boxed Boolean, so null is possible alongside true and false, and the getter hands
   * null back unchanged.
   */
  @Bindable
  protected Boolean mHasFavoriteButton;
  @Bindable
  protected Boolean mIsSharingHidden;
  @Bindable
  protected EventClickListener mListener;
  @Bindable
  protected Event mModel;
  @Bindable
  protected List mShowList;
  @Bindable
  protected List mSpeakerList;

  protected EventDetailsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView descriptionTextView, AppCompatImageView favoriteStar,
      RecyclerView friendsRecycler, AppCompatImageView image, RecyclerView linksRecycler,
      RecyclerView listenRecycler, RecyclerView showsRecycler, RecyclerView speakersRecycler,
      RecyclerView tagsRecycler, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionTextView = descriptionTextView;
    this.favoriteStar = favoriteStar;
    this.friendsRecycler = friendsRecycler;
    this.image = image;
    this.linksRecycler = linksRecycler;
    this.listenRecycler = listenRecycler;
    this.showsRecycler = showsRecycler;
    this.speakersRecycler = speakersRecycler;
    this.tagsRecycler = tagsRecycler;
    this.title = title;
  }

  /**
   * Abstract: getFriendList returns only what the subclass's implementation keeps in mFriendList,
   * and the same pairing holds for each of the seven inputs.
   */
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

  public abstract void setIsSharingHidden(@Nullable Boolean isSharingHidden);

  @Nullable
  public Boolean getIsSharingHidden() {
    return mIsSharingHidden;
  }

  public abstract void setListener(@Nullable EventClickListener listener);

  @Nullable
  public EventClickListener getListener() {
    return mListener;
  }

  public abstract void setModel(@Nullable Event model);

  @Nullable
  public Event getModel() {
    return mModel;
  }

  public abstract void setShowList(@Nullable List showList);

  @Nullable
  public List getShowList() {
    return mShowList;
  }

  public abstract void setSpeakerList(@Nullable List speakerList);

  @Nullable
  public List getSpeakerList() {
    return mSpeakerList;
  }

  @NonNull
  public static EventDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null; attachToRoot decides whether the inflated view is added to it.
    return ViewDataBinding.<EventDetailsViewBinding>inflateInternal(inflater, R.layout.event_details_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static EventDetailsViewBinding bind(@NonNull View view) {
    // The view must carry the tag "layout/event_details_view_0". The app's mapper throws
    // RuntimeException when the tag is missing and IllegalArgumentException when it is any other
    // tag.
    return (EventDetailsViewBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.event_details_view);
  }
}
