/*
 * Binds one asset row by setting its two texts directly and making a tap on the row open the coin
 * of the current item. setAssetItemViewModel copies the item's name and amount text once, without
 * observing them, so later changes inside the item show only when the item is set again.
 * setAssetViewModel installs or removes the root's click listener. That listener reads the item
 * view model at tap time, so the two view models may be set in either order, and setting a new
 * item on the same binding retargets the tap. setWalletResources only stores its value.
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
 * Binding of item_asset, one asset row of the asset list.
 */
public class ItemAssetBinding extends ViewDataBinding {
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.AssetItemViewModel assetItemViewModel;
    @Nullable
    protected org.welnovel.ui.main.DigitalWalletView.WalletResources walletResources;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.AssetViewModel2 assetViewModel;

    @NonNull
    public final android.widget.TextView assetName;
    @NonNull
    public final android.widget.TextView assetAmount;

    public ItemAssetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots: the base class watches nothing, and the setters write the views.
        super(bindingComponent, root, 0);
        this.assetName = root.findViewById(R.id.assetName);
        this.assetAmount = root.findViewById(R.id.assetAmount);
        setRootTag(root);
    }

    public void setAssetItemViewModel(@Nullable org.welnovel.ui.wallet.viewModel.AssetItemViewModel assetItemViewModel) {
        this.assetItemViewModel = assetItemViewModel;
        // A null item leaves the previous texts in place.
        if (assetItemViewModel != null) {
            assetName.setText(assetItemViewModel.getNameText().get());
            assetAmount.setText(assetItemViewModel.getAmountText().get());
        }
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.AssetItemViewModel getAssetItemViewModel() {
        return assetItemViewModel;
    }

    public void setWalletResources(@Nullable org.welnovel.ui.main.DigitalWalletView.WalletResources walletResources) {
        this.walletResources = walletResources;
    }

    @Nullable
    public org.welnovel.ui.main.DigitalWalletView.WalletResources getWalletResources() {
        return walletResources;
    }

    public void setAssetViewModel(@Nullable org.welnovel.ui.wallet.viewModel.AssetViewModel2 assetViewModel) {
        this.assetViewModel = assetViewModel;
        // a tapped row opens its coin
        getRoot().setOnClickListener(assetViewModel == null ? null : v -> {
            // A tap before any item is set does nothing.
            if (this.assetItemViewModel != null) {
                assetViewModel.openCoinDetail(this.assetItemViewModel.getData());
            }
        });
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.AssetViewModel2 getAssetViewModel() {
        return assetViewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because the setters write the texts and a binding pass has nothing to do.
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

    @NonNull
    public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated row is added to the given parent.
        return DataBindingUtil.inflate(inflater, R.layout.item_asset, root, attachToRoot);
    }

    @NonNull
    public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater ignores the layout attributes of the row's root.
        return DataBindingUtil.inflate(inflater, R.layout.item_asset, null, false);
    }

    @Nullable
    public static ItemAssetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
