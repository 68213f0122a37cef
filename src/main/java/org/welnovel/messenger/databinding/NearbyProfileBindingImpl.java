/*
 * Concrete data binding for the nearby profile layout: it tracks pending work in mDirtyFlags and
 * paints the root ConstraintLayout with the color from the bound BackgroundState. setProfile marks
 * bit 0x1 and invalidateAll sets 0x2, and both request a rebind. executeBindings copies and clears
 * the flags under the lock, then reads the profile outside it and applies the color when either
 * bit was set.
 */
package org.welnovel.messenger.databinding;

import android.view.View;

import androidx.annotation.Nullable;

public class NearbyProfileBindingImpl extends NearbyProfileBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout containerLayout;

    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings clears the flags.
     */
    private long mDirtyFlags = -1L;

    public NearbyProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // mapBindings collects views under root into an array; with no includes and no id map,
        // only index 0, the root layout, is used.
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private NearbyProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );

        this.containerLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.containerLayout.setTag(null);


        setRootTag(root);
        // Forces an initial pass so the background is applied even if setProfile is never called.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, but 0x2 alone still matches the 0x3 mask in
            // executeBindings.
            mDirtyFlags = 0x2L;
        }

        // Request for layout that support re binding
        requestRebind();
    }

    @Override
    public void setProfile(@Nullable org.welnovel.ui.nearby.ui.CompleteProfileFragment.BackgroundState Profile) {
        this.profile = Profile;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same variable id that setVariable maps to setProfile, so observers of that id
        // hear of the change.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id leaves the binding untouched and returns false.
        if (13 == variableId) {
            setProfile((org.welnovel.ui.nearby.ui.CompleteProfileFragment.BackgroundState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.welnovel.ui.nearby.ui.CompleteProfileFragment.BackgroundState profile = this.profile;
        // With a null profile the color stays 0, so setBgColor is still called, with 0, rather
        // than skipped.
        int profileColor = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                if (profile != null) {
                    // read Profile.color
                    profileColor = profile.getColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            org.welnovel.ui.components.BindingAdapters.setBgColor(this.containerLayout, profileColor);
        }
    }
}
