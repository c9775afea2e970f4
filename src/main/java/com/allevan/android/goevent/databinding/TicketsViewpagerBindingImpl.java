/*
 * Builds the tickets_viewpager binding by finding its views once. mapBindings walks the root and
 * fills an eight-slot array using sViewsWithIds. The private constructor then casts slots 1 to 7
 * into the parent's fields and tags the root. After that, every binding hook does nothing.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allevan.android.goevent.R;

/**
 * The tickets_viewpager layout has no variables: the views are only looked up by id.
 */
public class TicketsViewpagerBindingImpl extends TicketsViewpagerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots. Slot 0 holds tickets_root, which no field receives, and slots
     * 1 to 7 must line up with the casts in the private constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tickets_root, 0);
        sViewsWithIds.put(R.id.empty_tickets_layout, 1);
        sViewsWithIds.put(R.id.loading_panel, 2);
        sViewsWithIds.put(R.id.manage_tickets, 3);
        sViewsWithIds.put(R.id.my_account_link, 4);
        sViewsWithIds.put(R.id.tickets_layout, 5);
        sViewsWithIds.put(R.id.ticket_page_indicator, 6);
        sViewsWithIds.put(R.id.tickets_pager, 7);
    }

    public TicketsViewpagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count, one for each sViewsWithIds entry, so any new id needs a larger
        // count here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private TicketsViewpagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, because there are no variables. Slot 6 is cast to the app's
        // DotPageIndicatorView, so the view with the ticket_page_indicator id must be of that
        // class or the cast throws.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView) bindings[6]
            , (androidx.viewpager2.widget.ViewPager2) bindings[7]
            );
        // Tags the root so that the binding can later be found from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable exists, so every variableId is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
