/*
 * Builds the qr_display_layout binding by finding its views once. mapBindings walks the root and
 * fills a six-slot array using sViewsWithIds. The private constructor then casts slots 1 to 5 into
 * the parent's fields and tags the root. After that, every binding hook does nothing.
 */
package com.allevan.android.goevent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allevan.android.goevent.R;

/**
 * The qr_display_layout layout has no variables: the views are only looked up by id.
 */
public class QrDisplayLayoutBindingImpl extends QrDisplayLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots. Slot 0 holds qr_root, which no field receives, and slots 1 to
     * 5 must match the casts in the private constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.qr_root, 0);
        sViewsWithIds.put(R.id.code_unavailable_layout, 1);
        sViewsWithIds.put(R.id.main_constraint, 2);
        sViewsWithIds.put(R.id.qr_action_button, 3);
        sViewsWithIds.put(R.id.qr_code_text, 4);
        sViewsWithIds.put(R.id.qr_imageview, 5);
    }

    public QrDisplayLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count, one for each sViewsWithIds entry, so any new id needs a larger
        // count here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private QrDisplayLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, because the layout has no variables. A slot whose id is missing
        // from the layout stays null, and the cast passes null on to the field.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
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
        // The layout has no variables, so every variableId is refused with false.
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
