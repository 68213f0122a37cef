/*
 * Concrete data binding that drives one button text view, tvOkGoAhead, from a MnemonicViewModel. A
 * 64-bit dirtyFlags field, guarded by the instance lock, records pending work. Bit 1 is set when
 * the view model changes and bit 2 by invalidateAll, and the initial -1 marks everything dirty.
 * Setters and invalidateAll set flags and request a rebind. executeBindings then takes and clears
 * the flags under the lock and, if bit 1 or bit 2 was set, copies the view model's text color,
 * background and text onto the view.
 */
package org.welnovel.messenger.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import org.welnovel.ui.logins.model.MnemonicViewModel;

/**
 * @ClassName ProfileNameBinding
 */

public class ProfileNameBinding extends BackupMnemonicActivityBinding {

    /**
     * Null because this layout has no included layouts and no views with extra id mappings to pass
     * to mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    @NonNull
    private final ConstraintLayout constraintLayout;
    /**
     * Starts with all bits set so bindings are pending before the constructor's invalidateAll
     * runs.
     */
    private long dirtyFlags = -1L;

    public ProfileNameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings scans the layout for 2 tagged views. The resulting array is bindings[0] for
        // the root ConstraintLayout and bindings[1] for the text view.
        this(bindingComponent, root, ProfileNameBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    @Override
    public void setViewModel(@Nullable MnemonicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 records that the view model changed. The OR keeps any other pending bit.
            this.dirtyFlags |= 1L;
        }
        // 13 is the variable id used for viewModel, the same value setVariable checks.
        this.notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means executeBindings still has work to do.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 2 rather than OR-ing, which also drops bit 1. executeBindings checks both
            // bits with 0x3, so the result is the same.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered (0 local fields), so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 13 is accepted. Any other id returns false so the caller knows it was
        // not set.
        if (13 == variableId) {
            setViewModel((MnemonicViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared in one locked step, so a change that arrives during
            // binding sets fresh flags for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        int jViewModelTextColor = 0;
        android.graphics.drawable.Drawable jViewModelBackground = null;
        java.lang.String jViewModelText = null;
        MnemonicViewModel jViewModel = this.viewModel;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null view model the defaults stay in place: color 0, which is fully
            // transparent, plus a null background and null text, and these are written to the
            // view.
            if (jViewModel != null) {
                // read jViewModel.textColor
                jViewModelTextColor = jViewModel.getTextColor();
                // read jViewModel.background
                jViewModelBackground = jViewModel.getBackground();
                // read jViewModel.text
                jViewModelText = jViewModel.getText();
            }
        }
        // Both bits lead to the same writes. For example, flags 2 from invalidateAll give 2 & 3 =
        // 2, which is nonzero, so the view is refreshed.
        if ((dirtyFlags & 0x3L) != 0) {

            this.tvOkGoAhead.setBackground(jViewModelBackground);
            this.tvOkGoAhead.setTextColor(jViewModelTextColor);
            TextViewBindingAdapter.setText(this.tvOkGoAhead, jViewModelText);
        }
    }

    private ProfileNameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local observable fields and hands the text view from bindings[1] to the parent
        // class.
        super(bindingComponent, root, 0, (android.widget.TextView) bindings[1]
        );
        this.constraintLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tags the library used to locate the views leaves them free for other uses.
        this.constraintLayout.setTag(null);
        this.tvOkGoAhead.setTag(null);
        this.setRootTag(root);
        // Forces the first executeBindings to write every view.
        invalidateAll();
    }

}
