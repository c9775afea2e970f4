/*
 * Fills the artist details screen from the bound variables and sends its two button clicks to the
 * listener. Each setter stores its value, sets one bit in mDirtyFlags (model 0x1, friends 0x2,
 * listener 0x4, sharing 0x8, subtitle 0x10, favourite 0x20, events 0x40, shows 0x80) and requests
 * a rebind. executeBindings later takes and clears those bits under the lock and updates only the
 * views tied to them. Bit 0x100, set by invalidateAll, runs every block, including fixed colours,
 * texts and click handlers. Clicks on the star and the share button reach
 * _internalCallbackOnClick, which reads mModel and mListener at click time.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ArtistDetailsViewBindingImpl extends ArtistDetailsViewBinding implements com.allevan.android.goevent.generated.callback.OnClickListener.Listener {

    /**
     * Both stay null, so mapBindings looks up no included layouts and no extra id-only views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    /**
     * Like mboundView0 above, each mboundViewN is a view with no public field; N is its slot in
     * the bindings array that mapBindings fills.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView10;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView12;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView14;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView17;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView19;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView21;
    @NonNull
    private final androidx.appcompat.widget.AppCompatButton mboundView23;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView8;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView9;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Both are built once in the constructor, with id 1 for the favourite star and id 2 for the
     * share button, matching the switch in _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the root and returns an array of 24 slots, one per tagged view.
     */
    public ArtistDetailsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    /**
     * localFieldCount is 0 because no variable is watched as an observable object, which is why
     * onFieldChange always returns false. Slots map to public fields by position, for example slot
     * 13 to coverRecycler and slot 3 to title.
     */
    private ArtistDetailsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.LinearLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Clearing the tags drops the markers mapBindings used to find each view.
        this.coverRecycler.setTag(null);
        this.descriptionTextView.setTag(null);
        this.eventsRecycler.setTag(null);
        this.favoriteStar.setTag(null);
        this.friendsRecycler.setTag(null);
        this.image.setTag(null);
        this.linksRecycler.setTag(null);
        this.listenRecycler.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (androidx.appcompat.widget.AppCompatTextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (androidx.appcompat.widget.AppCompatTextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (androidx.appcompat.widget.AppCompatTextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView17 = (androidx.appcompat.widget.AppCompatTextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (androidx.appcompat.widget.AppCompatTextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView21 = (androidx.appcompat.widget.AppCompatTextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView23 = (androidx.appcompat.widget.AppCompatButton) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (androidx.appcompat.widget.AppCompatTextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (androidx.appcompat.widget.AppCompatTextView) bindings[9];
        this.mboundView9.setTag(null);
        this.showsRecycler.setTag(null);
        this.subtitleWrapper.setTag(null);
        this.tagsRecycler.setTag(null);
        this.title.setTag(null);
        // Links the root view back to this binding so the binding can later be found from the
        // view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.allevan.android.goevent.generated.callback.OnClickListener(this, 2);
        // The listeners are created before invalidateAll so the first bind pass can attach them to
        // the star and the share button.
        mCallback1 = new com.allevan.android.goevent.generated.callback.OnClickListener(this, 1);
        // Sets 0x100 so the first executeBindings runs every block.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x100 rather than OR-ing it in. Every block in executeBindings tests
     * a mask that contains 0x100, so all views are rebuilt from the current variables.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * True between any setter or invalidateAll and the next executeBindings, which zeroes the
     * flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for callers that know only a variable id. Each known id is cast and forwarded to
     * its typed setter; an unknown id changes nothing and returns false. A value of the wrong type
     * makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (21 == variableId) {
            setModel((com.allevan.android.goevent.goframework.model.Artist) variable);
        }
        else if (23 == variableId) {
            setFriendList((java.util.List) variable);
        }
        else if (7 == variableId) {
            setListener((com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener) variable);
        }
        else if (39 == variableId) {
            setIsSharingHidden((java.lang.Boolean) variable);
        }
        else if (9 == variableId) {
            setHasSubtitleWrapper((java.lang.Boolean) variable);
        }
        else if (35 == variableId) {
            setHasFavoriteButton((java.lang.Boolean) variable);
        }
        else if (3 == variableId) {
            setEventList((java.util.List) variable);
        }
        else if (34 == variableId) {
            setShowList((java.util.List) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * All eight setters follow this pattern: store, set the variable's bit under the lock, notify
     * property listeners with the variable id, then request a rebind. For example, setModel sets
     * 0x1, so the next pass runs the 0x101 block and skips the list-only blocks.
     */
    @Override
    public void setModel(@Nullable com.allevan.android.goevent.goframework.model.Artist Model) {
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
    /**
     * No block in executeBindings tests bit 0x4. The click handlers read mListener only when a
     * click happens, so setting a listener changes no view.
     */
    @Override
    public void setListener(@Nullable com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setIsSharingHidden(@Nullable java.lang.Boolean IsSharingHidden) {
        this.mIsSharingHidden = IsSharingHidden;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    @Override
    public void setHasSubtitleWrapper(@Nullable java.lang.Boolean HasSubtitleWrapper) {
        this.mHasSubtitleWrapper = HasSubtitleWrapper;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setHasFavoriteButton(@Nullable java.lang.Boolean HasFavoriteButton) {
        this.mHasFavoriteButton = HasFavoriteButton;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setEventList(@Nullable java.util.List EventList) {
        this.mEventList = EventList;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setShowList(@Nullable java.util.List ShowList) {
        this.mShowList = ShowList;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    /**
     * With no observable fields registered there is never a field change to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Each block below tests the variable's own bit OR'ed with 0x100. Example: after only
     * setFriendList, the flags are 0x2; 0x2 & 0x102 is nonzero while 0x2 & 0x101 is zero, so only
     * the friends recycler and its header change.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and zeroed under the lock. A setter that runs during this pass sets a
        // fresh bit and schedules another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variables are copied into locals once, so every block works from one consistent
        // snapshot.
        com.allevan.android.goevent.goframework.model.Artist model = mModel;
        java.util.List friendList = mFriendList;
        java.lang.Boolean isSharingHidden = mIsSharingHidden;
        int isSharingHiddenViewGONEViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxIsSharingHidden = false;
        java.lang.Boolean hasSubtitleWrapper = mHasSubtitleWrapper;
        java.lang.Boolean hasFavoriteButton = mHasFavoriteButton;
        java.util.List eventList = mEventList;
        java.util.List showList = mShowList;

        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelGetCoverLinks = null;
        boolean hasFavoriteButtonAndroidxDatabindingViewDataBindingSafeUnboxHasFavoriteButton = false;
        boolean hasSubtitleWrapperAndroidxDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper = false;
        java.util.List<com.allevan.android.goevent.goframework.manager.GOTagManager.Tag> modelGetTags = null;
        java.lang.String modelGetCountry = null;
        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelGetListenLinks = null;
        boolean modelIsFavorite = false;
        java.lang.String modelGetPhotoCredit = null;
        java.lang.String modelGetStyle = null;
        java.util.List<com.allevan.android.goevent.goframework.model.Link> modelGetLinks = null;
        java.lang.String modelGetTitle = null;
        java.lang.String modelGetSubtitle = null;

        // A null model leaves every model-derived local null and modelIsFavorite false, and those
        // nulls are still passed to the adapters further down.
        if ((dirtyFlags & 0x101L) != 0) {



                if (model != null) {
                    // read model.tags
                    modelGetTags = model.getTags();
                    // read model.style
                    modelGetStyle = model.getStyle();
                    // read model.coverLinks
                    modelGetCoverLinks = model.getCoverLinks();
                    // read model.listenLinks
                    modelGetListenLinks = model.getListenLinks();
                    // read model.links
                    modelGetLinks = model.getLinks();
                    // read model.country
                    modelGetCountry = model.getCountry();
                    // read model.photoCredit
                    modelGetPhotoCredit = model.getPhotoCredit();
                    // read model.title
                    modelGetTitle = model.getTitle();
                    // read model.subtitle
                    modelGetSubtitle = model.getSubtitle();
                    // read model.isFavorite
                    modelIsFavorite = model.isFavorite();
                }
        }
        // safeUnbox turns a null Boolean into false, so an unset flag leaves the share button
        // shown: null or false gives View.VISIBLE, and true gives View.GONE.
        if ((dirtyFlags & 0x108L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(isSharingHidden)
                androidxDatabindingViewDataBindingSafeUnboxIsSharingHidden = androidx.databinding.ViewDataBinding.safeUnbox(isSharingHidden);
            if((dirtyFlags & 0x108L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxIsSharingHidden) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read safeUnbox(isSharingHidden) ? View.GONE : View.VISIBLE
                isSharingHiddenViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxIsSharingHidden) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // A null hasSubtitleWrapper leaves the local false, so the wrapper gets whatever
        // visibility convertBooleanToVisibility returns for false.
        if ((dirtyFlags & 0x110L) != 0) {
            if(hasSubtitleWrapper != null) {
                hasSubtitleWrapperAndroidxDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper = androidx.databinding.ViewDataBinding.safeUnbox(hasSubtitleWrapper);
            }
        }
        // The same null-to-false rule applies to the favourite star flag.
        if ((dirtyFlags & 0x120L) != 0) {
            if(hasFavoriteButton != null) {
                hasFavoriteButtonAndroidxDatabindingViewDataBindingSafeUnboxHasFavoriteButton = androidx.databinding.ViewDataBinding.safeUnbox(hasFavoriteButton);
            }
        }


        // All model-driven views update together. The section headers mboundView12, 14 and 19 get
        // their visibility from setVisibleForList on the same list their recycler receives, so a
        // header follows its list.
        if ((dirtyFlags & 0x101L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.coverRecycler, modelGetCoverLinks);
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailFavoriteIconState(this.favoriteStar, modelIsFavorite);
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoDetailImageObject(this.image, model);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.linksRecycler, modelGetLinks);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.listenRecycler, modelGetListenLinks);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.mboundView10, modelGetCountry);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView12, modelGetCoverLinks);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView14, modelGetListenLinks);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView19, modelGetLinks);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setCreditText(this.mboundView5, modelGetPhotoCredit);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.mboundView8, modelGetSubtitle);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setNonEmptyText(this.mboundView9, modelGetStyle);
            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.tagsRecycler, modelGetTags);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, modelGetTitle);
        }
        // Runs only on full invalidation. These colour keys, text arguments, the overlay image and
        // both click handlers do not depend on any variable, so they are set on the first pass and
        // again after each invalidateAll.
        if ((dirtyFlags & 0x100L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.descriptionTextView, "text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColorLink(this.descriptionTextView, "text_link");
            // The star gets a fixed handler, and the handler looks up the current listener on each
            // tap, so a later setListener needs no rebind.
            this.favoriteStar.setOnClickListener(mCallback1);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView10, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView12, 502342);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView14, 51521);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView14, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView17, 51539);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView17, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView19, 51522);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView19, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindImageUtilKt.setGoImage(this.mboundView2, "detail_header_overlay");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView21, 51546);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView21, "list_cell_text");
            this.mboundView23.setOnClickListener(mCallback2);
            com.allevan.android.goevent.goframework.util.GOBindButtonUtilKt.setGoButtonBackgroundColor(this.mboundView23, "button_background");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoText(this.mboundView23, 114);
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView23, "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoDrawableLeft(this.mboundView23, "detail_button_share_android", "button_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView5, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView8, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.mboundView9, "list_cell_text");
            com.allevan.android.goevent.goframework.util.GOBindTextUtilKt.setGoTextColor(this.title, "overlay_text");
        }
        // Only the share button's visibility depends on isSharingHidden; its colours, text and
        // icon come from the 0x100 block.
        if ((dirtyFlags & 0x108L) != 0) {

            this.mboundView23.setVisibility(isSharingHiddenViewGONEViewVISIBLE);
        }
        // The friends header mboundView21 gets its visibility from friendList, the same list given
        // to friendsRecycler.
        if ((dirtyFlags & 0x102L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.friendsRecycler, friendList);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView21, friendList);
        }
        // The events header mboundView17 likewise gets its visibility from eventList, the list
        // given to eventsRecycler.
        if ((dirtyFlags & 0x140L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.eventsRecycler, eventList);
            com.allevan.android.goevent.goframework.util.GOBindUtilKt.setVisibleForList(this.mboundView17, eventList);
        }
        // The star's visibility comes from hasFavoriteButton alone; its filled or empty state
        // comes from the model in the 0x101 block.
        if ((dirtyFlags & 0x120L) != 0) {

            this.favoriteStar.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(hasFavoriteButtonAndroidxDatabindingViewDataBindingSafeUnboxHasFavoriteButton));
        }
        // No header in this layout is tied to showList, so only the recycler's data changes here.
        if ((dirtyFlags & 0x180L) != 0) {

            com.allevan.android.goevent.goframework.util.GOBindRecyclerUtilKt.setRecyclerDataset(this.showsRecycler, showList);
        }
        // The subtitle wrapper's visibility comes only from hasSubtitleWrapper, apart from the
        // subtitle and style texts set from the model.
        if ((dirtyFlags & 0x110L) != 0) {

            this.subtitleWrapper.setVisibility(com.allevan.android.goevent.goframework.util.GOBindUtilKt.convertBooleanToVisibility(hasSubtitleWrapperAndroidxDatabindingViewDataBindingSafeUnboxHasSubtitleWrapper));
        }
    }
    // Listener Stub Implementations
    // callback impl #2
    private void onShareClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // hasListener
        boolean hasListener = false;
        // model
        com.allevan.android.goevent.goframework.model.Artist model = mModel;
        // listener
        com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener = mListener;


        // With no listener the click does nothing. The model is passed as read, so the listener
        // receives null if no artist has been set.
        hasListener = (listener) != (null);
        if (hasListener) {

            // The context comes from the root view, so the listener gets a context tied to this
            // binding's views.
            listener.onArtistShare(getRoot().getContext(), model);
        }
    }
    // callback impl #1
    private void onFavoriteClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // hasListener
        boolean hasListener = false;
        // model
        com.allevan.android.goevent.goframework.model.Artist model = mModel;
        // listener
        com.allevan.android.goevent.modules.base.schedule.listener.ArtistClickListener listener = mListener;


        // The same rules apply here: no listener means no action, and the model may be null.
        hasListener = (listener) != (null);
        if (hasListener) {

            // The binding does not flip the star itself. favoriteStar changes only when a model is
            // set again or the binding is invalidated, through the 0x101 block.
            listener.onArtistFavoriteToggle(getRoot().getContext(), model);
        }
    }
    // dispatches clicks by callback id
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The ids match those given to mCallback1 and mCallback2 in the constructor; any other id
        // falls through and is ignored.
        switch(sourceId) {
            case 2: {
                onShareClicked(sourceId, callbackArg_0);
                return;
            }
            case 1: {
                onFavoriteClicked(sourceId, callbackArg_0);
                return;
            }
        }
    }
}
