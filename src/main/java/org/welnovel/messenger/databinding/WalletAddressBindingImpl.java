/*
 * Gives the activity_wallet_address binding its concrete behavior. The constructor passes the
 * addressList RecyclerView to the superclass, and the two setters only store their view models
 * without touching any view.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.viewModel.AddressListViewModel;
import org.welnovel.ui.wallet.viewModel.SelectAddressViewModel;

/**
 * Binding of activity_wallet_address: the address list of the address picker.
 */
public class WalletAddressBindingImpl extends WalletAddressBinding {

    public WalletAddressBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields: nothing in this binding is watched for changes.
        super(bindingComponent, root, 0,
                (RecyclerView) root.findViewById(R.id.addressList));
        // Tags the root with this binding so it can be looked up from the view later.
        setRootTag(root);
    }

    @Override
    public void setWalletViewModel(@Nullable AddressListViewModel walletViewModel) {
        this.walletViewModel = walletViewModel;
    }

    @Override
    public void setAddressViewModel(@Nullable SelectAddressViewModel addressViewModel) {
        this.addressViewModel = addressViewModel;
    }

    /**
     * The setters bind nothing and nothing is queued, so executePendingBindings never has work to
     * do.
     */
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
     * Returning false means setting a variable by id is not accepted; callers must use the typed
     * setters.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
