package org.welnovel.messenger.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of item_base, a bare ConstraintLayout root (ConstraintRootBinding binds it).
 */
public abstract class ItemBaseBinding extends ViewDataBinding {

    protected ItemBaseBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
