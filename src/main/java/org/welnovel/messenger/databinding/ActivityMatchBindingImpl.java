/*
 * Binding for the match screen. mapBindings collects the root and the two views mapped by id, the
 * content column and the door view, into a three-slot array. The private constructor passes that
 * array to the base class. mDirtyFlags records whether a rebind is pending: invalidateAll sets it
 * and requests a rebind, and executeBindings only clears it, because the session model drives no
 * view.
 */
package org.welnovel.messenger.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import knock.KnockSession;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.knockknock.view.MatchDoorView;

/**
 * Binding of activity_match: the content column and the door are looked up by id; the session
 * model binds no view.
 */
public class ActivityMatchBindingImpl extends ActivityMatchBinding {

    /**
     * This layout includes no other layouts.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 is taken by the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.doorView, 2);
    }

    /**
     * Starts with all bits set, so the binding counts as pending until executeBindings first
     * clears it.
     */
    private long mDirtyFlags = -1L;

    public ActivityMatchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array: the root plus the two views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityMatchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[1], (MatchDoorView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first binding pass.
        invalidateAll();
    }

    /**
     * Only stores the model; it sets no dirty flag and requests no rebind, because no view reads
     * the model.
     */
    @Override
    public void setModel(@Nullable KnockSession model) {
        this.mModel = model;
    }

    @Override
    public boolean hasPendingBindings() {
        // Like every read and write of mDirtyFlags, this is guarded by the binding's own lock.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the one flag bit that this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flags is all a binding pass does here, after which hasPendingBindings
            // returns false.
            mDirtyFlags = 0;
        }
    }
}
