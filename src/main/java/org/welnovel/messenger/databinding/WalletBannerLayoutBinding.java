/*
 * Shows or hides the whole wallet banner section from an AdsVisibilityViewModel's visibility
 * value. setViewModel first detaches the callback held on the previous model. It then applies the
 * current value to the root and registers one callback that reapplies it on each change.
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
 * The ad banner of the wallet page (part of activity_wallet_main).
 */
public class WalletBannerLayoutBinding extends ViewDataBinding {
    @NonNull
    public final org.welnovel.ui.banner.Banner banner;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.AdsVisibilityViewModel viewModel;
    /**
     * The callback on the current model's adsVisibility, kept only so it can be removed; null when
     * no model is bound.
     */
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback adsVisibilityCallback;

    public WalletBannerLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.banner = root.findViewById(R.id.banner);
        setRootTag(root);
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.AdsVisibilityViewModel viewModel) {
        if (this.viewModel != null && adsVisibilityCallback != null) {
            this.viewModel.getAdsVisibility().removeOnPropertyChangedCallback(adsVisibilityCallback);
        }
        // Cleared before the null check, so after setViewModel(null) no callback counts as
        // registered and the next call skips removal.
        adsVisibilityCallback = null;
        this.viewModel = viewModel;
        if (viewModel == null) {
            return;
        }
        // the banner shows while there are ads
        getRoot().setVisibility(viewModel.getAdsVisibility().get());
        // Applied to the root, not the banner field, both just before and on each change. The
        // value goes directly to setVisibility, so it must be one of the View visibility
        // constants.
        adsVisibilityCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                getRoot().setVisibility(viewModel.getAdsVisibility().get());
            }
        };
        viewModel.getAdsVisibility().addOnPropertyChangedCallback(adsVisibilityCallback);
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.AdsVisibilityViewModel getViewModel() {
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
