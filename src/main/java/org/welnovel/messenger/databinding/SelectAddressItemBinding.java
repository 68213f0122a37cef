/*
 * Data binding for one row of the address picker that stores its item and view model but pushes
 * nothing to the views. The setters only assign fields, with no change notification, and
 * executeBindings is empty, so setting either variable leaves the row's views unchanged; callers
 * that need the values shown must set the views themselves. inflate and bind go through
 * DataBindingUtil using R.layout.item_select_address.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

/**
 * Binding of item_select_address, one address of the address picker.
 */
public class SelectAddressItemBinding extends ViewDataBinding {
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel2 item;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.SelectAddressViewModel viewModel;

    /**
     * Registers no observable local fields (count 0). setRootTag marks the root with this binding,
     * so the framework can find the binding from the view later.
     */
    public SelectAddressItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    /**
     * Plain assignment: nothing is invalidated or rebound, and a null item simply clears the
     * field.
     */
    public void setItem(@Nullable org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel2 item) {
        this.item = item;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel2 getItem() {
        return item;
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.SelectAddressViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.SelectAddressViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Accepts no variable id and returns false for each, so setting values through the generic
     * ViewDataBinding.setVariable does nothing; the typed setters are the only way in.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    /**
     * Empty, so framework-driven rebinding passes leave the row's views as the layout created
     * them.
     */
    @Override
    protected void executeBindings() {
    }

    @NonNull
    public static SelectAddressItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_select_address, root, attachToRoot);
    }

    @NonNull
    public static SelectAddressItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return DataBindingUtil.inflate(inflater, R.layout.item_select_address, null, false);
    }

    @Nullable
    public static SelectAddressItemBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
