/*
 * Binds the wallet asset list. setViewModel gives the RecyclerView its adapter from the view model
 * and wires two buttons to openRecords and openWallet. All wiring happens in that setter; the
 * data-binding hooks below do nothing.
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
 * The asset list of the wallet page (part of activity_wallet_main).
 */
public class WalletAssetsLayoutBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView assetsList;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.WalletMainViewModel viewModel;

    public WalletAssetsLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.assetsList = root.findViewById(R.id.assetsList);
        setRootTag(root);
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletMainViewModel viewModel) {
        this.viewModel = viewModel;
        // A null model is stored but leaves the adapter and listeners from any earlier model in
        // place. Otherwise the adapter field is read once, and a later change to it is not
        // followed.
        if (viewModel == null) {
            return;
        }
        // The watch list shows the view model's adapter; the buttons open the quotes and the watch-list editor.
        assetsList.setAdapter(viewModel.getAdapter().get());
        // The buttons are looked up under the root on each call. setOnClickListener replaces any
        // earlier listener, so repeated calls do not stack handlers.
        getRoot().findViewById(R.id.quotesButton).setOnClickListener(v -> viewModel.openRecords());
        getRoot().findViewById(R.id.addFocusButton).setOnClickListener(v -> viewModel.openWallet());
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.WalletMainViewModel getViewModel() {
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
