/*
 * Binds an Event, its friend, speaker and show lists, two Boolean switches and a click listener
 * onto the event details views under a NestedScrollView root. Each setter stores its value, ORs
 * one bit into mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * bits under the object lock and updates only the views whose inputs changed. Bit 0x80 is the
 * full-refresh bit set by invalidateAll, and it is the only bit that applies the fixed texts,
 * colors and images and attaches the two click listeners. Clicks on the favorite star and the
 * share button come back through _internalCallbackOnClick as source ids 1 and 2 and go to the
 * current EventClickListener together with the current model.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.model.Event;
import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindImageUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindTextUtilKt;
import com.allevan.android.goevent.goframework.util.GOBindUtilKt;
import com.allevan.android.goevent.modules.base.schedule.listener.EventClickListener;

/**
 * Implements the callback Listener so the two click listeners built in the constructor pass each
 * click, tagged with source id 1 or 2, to _internalCallbackOnClick.
 */
public class EventDetailsViewBindingImpl extends EventDetailsViewBinding implements com.allevan.android.goevent.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings has no includes to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Each mboundViewN is bindings[N] from the constructor, and these views are held only by this
     * class. mboundView0 is just the root and gets no values, while the others are written in
     * executeBindings.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView12;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView14;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView16;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView18;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView7;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView9;
    /**
     * Click listener for favoriteStar with source id 1; it is attached only on a pass that has bit
     * 0x80.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Click listener for the share button mboundView18 with source id 2, also attached only under
     * bit 0x80.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    // OnClickListener
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // model
        Event model = mModel;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        EventClickListener listener = mListener;

        // model and listener are read when the click happens, not when the views were bound, so a
        // click uses whatever setModel and setListener stored last. Source id 1 is the favorite
        // star and 2 is the share button; any other id does nothing.
        switch(sourceId) {
            case 1: {
                // has listener
                listenerJavaLangObjectNull = (listener) != (null);
                // A null listener makes the click a no-op; the model is passed on as it is, even
                // when it is null.
                if (listenerJavaLangObjectNull) {
                    listener.onEventFavoriteToggle(getRoot().getContext(), model);
                }
                break;
            }
            case 2: {
                // has listener
                listenerJavaLangObjectNull = (listener) != (null);
                if (listenerJavaLangObjectNull) {
                    listener.onEventShare(getRoot().getContext(), model);
                }
                break;
            }
        }
    }

    /**
     * Maps the views of the root layout into an array of 19 slots, indexed 0 to 18, then hands the
     * array to the private constructor.
     */
    public EventDetailsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private EventDetailsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the superclass this binding observes no fields. The other arguments are the
        // views the superclass exposes as fields, such as descriptionTextView (slot 11) and title
        // (slot 3), given in its parameter order rather than in index order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Tags are cleared on every view taken from the array before setRootTag stores this
        // binding on root.
        this.descriptionTextView.setTag(null);
        this.favoriteStar.setTag(null);
        this.friendsRecycler.setTag(null);
        this.image.setTag(null);
        this.linksRecycler.setTag(null);
        this.listenRecycler.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (androidx.appcompat.widget.AppCompatTextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (androidx.appcompat.widget.AppCompatTextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (androidx.appcompat.widget.AppCompatTextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView18 = (androidx.appcompat.widget.AppCompatButton) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView7 = (androidx.appcompat.widget.AppCompatTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (androidx.appcompat.widget.AppCompatTextView) bindings[9];
        this.mboundView9.setTag(null);
        this.showsRecycler.setTag(null);
        this.speakersRecycler.setTag(null);
        this.tagsRecycler.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.allevan.android.goevent.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.allevan.android.goevent.generated.callback.OnClickListener(this, 2);
        // Runs only after both callbacks exist, because the 0x80 bit it sets makes the first
        // executeBindings attach mCallback1 and mCallback2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x80 instead of ORing it in. Every branch of executeBindings tests a
                // mask that includes 0x80, so this one bit refreshes every view and pending setter
                // bits add nothing.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll call until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Maps each binding variable id to its setter and casts the value. An unknown id returns
        // false and the value is dropped, and a value of the wrong type makes the cast throw
        // ClassCastException. For example, setVariable(7, l) calls setListener(l) and returns
        // true.
        boolean variableSet = true;
        if (21 == variableId) {
            setModel((Event) variable);
        }
        else if (23 == variableId) {
            setFriendList((java.util.List) variable);
        }
        else if (7 == variableId) {
            setListener((EventClickListener) variable);
        }
        else if (39 == variableId) {
            setIsSharingHidden((Boolean) variable);
        }
        else if (35 == variableId) {
            setHasFavoriteButton((Boolean) variable);
        }
        else if (13 == variableId) {
            setSpeakerList((java.util.List) variable);
        }
        else if (34 == variableId) {
            setShowList((java.util.List) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable Event Model) {
        // Each setter stores its value first, then ORs its own bit into mDirtyFlags under the lock
        // and notifies with the same id that setVariable uses. Here bit 0x1 reruns every
        // model-driven branch in executeBindings.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setFriendList(@Nullable java.util.List FriendList) {
        this.mFriendList = FriendList;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable EventClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No mask in executeBindings contains 0x4, so a new listener changes no view; it is
            // read only in _internalCallbackOnClick.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setIsSharingHidden(@Nullable Boolean IsSharingHidden) {
        // safeUnbox turns a null value into false, which leaves the share button visible.
        this.mIsSharingHidden = IsSharingHidden;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setHasFavoriteButton(@Nullable Boolean HasFavoriteButton) {
        // A null value unboxes to false before it reaches convertBooleanToVisibility.
        this.mHasFavoriteButton = HasFavoriteButton;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void setSpeakerList(@Nullable java.util.List SpeakerList) {
        this.mSpeakerList = SpeakerList;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setShowList(@Nullable java.util.List ShowList) {
        this.mShowList = ShowList;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the superclass was given zero observed fields, so no field change
        // here can start a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step. A setter called while the bindings
            // run sets fresh bits and schedules another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // model
        Event model = mModel;
        // friendList
        java.util.List friendList = mFriendList;
        // isSharingHidden
        java.lang.Boolean isSharingHidden = mIsSharingHidden;
        // hasFavoriteButton
        java.lang.Boolean hasFavoriteButton = mHasFavoriteButton;
        // speakerList
        java.util.List speakerList = mSpeakerList;
        // showList
        java.util.List showList = mShowList;
        // Defaults for a null model: null strings and lists and a favorite value of false, which
        // the model branch further down still writes to the views.
        java.util.List<Link> modelLinks = null;
        java.util.List<Link> modelListenLinks = null;
        int shareButtonVisibility = 0;
        boolean hasFavoriteButtonUnboxed = false;
        java.lang.String modelSubtitle = null;
        java.lang.String modelPhotoCredit = null;
        java.util.List<GOTagManager.Tag> modelTags = null;
        boolean modelIsFavorite = false;
        java.lang.String modelTitle = null;

        // When bit 0x1 or 0x80 is set but the model is null, the reads are skipped yet the model
        // branch below still runs. For example, title gets null text and
        // setGoDetailFavoriteIconState gets false.
        if ((dirtyFlags & 0x81L) != 0 && model != null) {
            // read model.links
            modelLinks = model.getLinks();
            // read model.listenLinks
            modelListenLinks = model.getListenLinks();
            // read model.photoCredit
            modelPhotoCredit = model.getPhotoCredit();
            // read model.subtitle
            modelSubtitle = model.getSubtitle();
            // read model.tags
            modelTags = model.getTags();
            // read model.title
            modelTitle = model.getTitle();
            // read model.isFavorite()
            modelIsFavorite = model.isFavorite();
        }
        // Example: setIsSharingHidden(true) sets 0x8, so dirtyFlags & 0x88 is nonzero, the value
        // unboxes to true and shareButtonVisibility becomes View.GONE. Only bit 0x8 or 0x80
        // reaches this branch.
        if ((dirtyFlags & 0x88L) != 0) {
            // read isSharingHidden
            boolean isSharingHiddenUnboxed = ViewDataBinding.safeUnbox(isSharingHidden);
            if ((dirtyFlags & 0x88L) != 0) {
                if (isSharingHiddenUnboxed) {
                    dirtyFlags |= 0x200L;
                }
                else {
                    dirtyFlags |= 0x100L;
                }
            }
            // hidden sharing hides the share button
            shareButtonVisibility = isSharingHiddenUnboxed ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x90L) != 0) {
            // read hasFavoriteButton
            hasFavoriteButtonUnboxed = ViewDataBinding.safeUnbox(hasFavoriteButton);
        }

        // Only a full refresh reaches this block. It applies fixed color, text, image and drawable
        // keys and attaches both click listeners, none of which any setter changes, so they are
        // written once per invalidateAll. The numeric setGoText arguments are passed as they
        // stand.
        if ((dirtyFlags & 0x80L) != 0) {
            // static texts, colors, images and click listeners
            GOBindTextUtilKt.setGoTextColor(this.descriptionTextView, "text");
            GOBindTextUtilKt.setGoTextColorLink(this.descriptionTextView, "text_link");
            this.favoriteStar.setOnClickListener(mCallback1);
            GOBindTextUtilKt.setGoText(this.mboundView12, 51536);
            GOBindTextUtilKt.setGoTextColor(this.mboundView12, "list_cell_text");
            GOBindTextUtilKt.setGoText(this.mboundView14, 51522);
            GOBindTextUtilKt.setGoTextColor(this.mboundView14, "list_cell_text");
            GOBindTextUtilKt.setGoText(this.mboundView16, 51546);
            GOBindTextUtilKt.setGoTextColor(this.mboundView16, "list_cell_text");
            this.mboundView18.setOnClickListener(mCallback2);
            GOBindButtonUtilKt.setGoButtonBackgroundColor(this.mboundView18, "button_background");
            GOBindTextUtilKt.setGoText(this.mboundView18, 114);
            GOBindTextUtilKt.setGoTextColor(this.mboundView18, "button_text");
            GOBindTextUtilKt.setGoDrawableLeft(this.mboundView18, "detail_button_share_android", "button_text");
            GOBindImageUtilKt.setGoImage(this.mboundView2, "detail_header_overlay");
            GOBindTextUtilKt.setGoTextColor(this.mboundView5, "list_cell_text");
            GOBindTextUtilKt.setGoTextColor(this.mboundView7, "list_cell_text");
            GOBindTextUtilKt.setGoText(this.mboundView9, 51521);
            GOBindTextUtilKt.setGoTextColor(this.mboundView9, "list_cell_text");
            GOBindTextUtilKt.setGoTextColor(this.title, "overlay_text");
        }
        // favoriteStar's visibility follows hasFavoriteButton alone; its icon state comes from the
        // model in the next block.
        if ((dirtyFlags & 0x90L) != 0) {
            this.favoriteStar.setVisibility(GOBindUtilKt.convertBooleanToVisibility(hasFavoriteButtonUnboxed));
        }
        // linksRecycler and listenRecycler get the model's lists, and the same lists drive
        // setVisibleForList on mboundView14 and mboundView9. image receives the whole model rather
        // than a single field.
        if ((dirtyFlags & 0x81L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailFavoriteIconState(this.favoriteStar, modelIsFavorite);
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailImageObject(this.image, model);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.linksRecycler, modelLinks);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.listenRecycler, modelListenLinks);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView14, modelLinks);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setCreditText(this.mboundView5, modelPhotoCredit);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.mboundView7, modelSubtitle);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView9, modelListenLinks);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, modelTags);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, modelTitle);
        }
        // friendList fills friendsRecycler and drives setVisibleForList on mboundView16.
        // speakerList below pairs the same way with mboundView12 and speakersRecycler.
        if ((dirtyFlags & 0x82L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.friendsRecycler, friendList);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView16, friendList);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView12, speakerList);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.speakersRecycler, speakerList);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            // Uses the visibility computed in the isSharingHidden branch, so both branches must
            // share the 0x88 mask.
            this.mboundView18.setVisibility(shareButtonVisibility);
        }
        // showList only fills showsRecycler; no view's visibility follows it.
        if ((dirtyFlags & 0xc0L) != 0) {
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.showsRecycler, showList);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): friendList
        flag 2 (0x4L): listener
        flag 3 (0x8L): isSharingHidden
        flag 4 (0x10L): hasFavoriteButton
        flag 5 (0x20L): speakerList
        flag 6 (0x40L): showList
        flag 7 (0x80L): null
        flag 8 (0x100L): isSharingHidden ? android.view.View.GONE : android.view.View.VISIBLE
        flag 9 (0x200L): isSharingHidden ? android.view.View.GONE : android.view.View.VISIBLE
    flag mapping end*/
}
