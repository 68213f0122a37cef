/*
 * Assembles the wallet page from a scroll container and five child bindings. Each child binding is
 * built in the constructor over the child view that carries its id. Two variables, the wallet
 * resources and the view model, are only stored by their setters and read back by the getters. The
 * lifecycle overrides report no pending work. Instances come from DataBindingUtil through inflate
 * or bind.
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
 * Binding of activity_wallet_main, the wallet page: the scrolling column with the balance card, the controls, the buy-coin entry, the banner and the asset list, each part with a binding of its own.
 */
public class DigitalWalletBinding extends ViewDataBinding {
    @NonNull
    public final androidx.core.widget.NestedScrollView scrollView;
    @NonNull
    public final WalletBalanceLayoutBinding balanceLayout;
    @NonNull
    public final WalletControlsLayoutBinding controlsLayout;
    @NonNull
    public final WalletBuyCoinLayoutBinding buyCoinLayout;
    @NonNull
    public final WalletBannerLayoutBinding bannerLayout;
    @NonNull
    public final WalletAssetsLayoutBinding assetsLayout;
    @Nullable
    protected org.welnovel.ui.main.DigitalWalletView.WalletResources walletResources;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.WalletViewModel viewModel;

    public DigitalWalletBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.scrollView = root.findViewById(R.id.scrollView);
        // Each child binding receives the same bindingComponent and the view found under root by
        // its own id, so the five sections share the parent's component while keeping separate
        // references.
        this.balanceLayout = new WalletBalanceLayoutBinding(bindingComponent, root.findViewById(R.id.balanceLayout));
        this.controlsLayout = new WalletControlsLayoutBinding(bindingComponent, root.findViewById(R.id.controlsLayout));
        this.buyCoinLayout = new WalletBuyCoinLayoutBinding(bindingComponent, root.findViewById(R.id.buyCoinLayout));
        this.bannerLayout = new WalletBannerLayoutBinding(bindingComponent, root.findViewById(R.id.bannerLayout));
        this.assetsLayout = new WalletAssetsLayoutBinding(bindingComponent, root.findViewById(R.id.assetsLayout));
        // Tags root with this binding so later lookups starting from the root view find this
        // instance instead of building a new one.
        setRootTag(root);
    }

    /**
     * Only stores the value, without touching any view; setViewModel does the same for the model.
     */
    public void setWalletResources(@Nullable org.welnovel.ui.main.DigitalWalletView.WalletResources walletResources) {
        this.walletResources = walletResources;
    }

    @Nullable
    public org.welnovel.ui.main.DigitalWalletView.WalletResources getWalletResources() {
        return walletResources;
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.WalletViewModel getViewModel() {
        return viewModel;
    }

    /**
     * All view lookups happen in the constructor, so there are never pending bindings,
     * invalidateAll has nothing to reset, and executeBindings has nothing to run.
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
     * Returning false tells callers of the generic variable setter that no id is accepted here;
     * the typed setters are the only way to set either variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @NonNull
    public static DigitalWalletBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_wallet_main, root, attachToRoot);
    }

    /**
     * Same as the three-argument form with no parent and no attach, so the page root comes back
     * detached.
     */
    @NonNull
    public static DigitalWalletBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_wallet_main, null, false);
    }

    @Nullable
    public static DigitalWalletBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
