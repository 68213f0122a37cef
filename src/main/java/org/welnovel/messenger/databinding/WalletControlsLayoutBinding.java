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
 * The controls row of the wallet page (part of activity_wallet_main).
 */
public class WalletControlsLayoutBinding extends ViewDataBinding {
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.WalletControlsHolder viewModel;

    public WalletControlsLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletControlsHolder viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.WalletControlsHolder getViewModel() {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

}
