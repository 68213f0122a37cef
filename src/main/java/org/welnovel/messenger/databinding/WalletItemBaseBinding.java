/*
 * Declares the view references and two bindable variables of the quotes card for a concrete
 * subclass. The subclass finds the views, passes them to the constructor, and must implement both
 * setters. This base only stores the references and binds nothing itself.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.ui.main.DigitalWalletView;
import org.welnovel.ui.wallet.viewModel.WalletMainViewModel;

/**
 * Base of wallet_item_base's binding (WalletItemBinding): the watched-quotes card with its list,
 * add and more buttons, and its variables, the wallet's resources and the main view model.
 */
public abstract class WalletItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final View divider;
    @NonNull
    public final View addFocusButton;
    @NonNull
    public final RecyclerView quoteList;
    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final View moreButton;
    @NonNull
    public final TextView moreView;

    @Bindable
    protected DigitalWalletView.WalletResources mProfile;
    @Bindable
    protected WalletMainViewModel mViewModel;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observed fields the subclass
     * tracks.
     */
    protected WalletItemBaseBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
            View divider, View addFocusButton, RecyclerView quoteList, AppCompatImageView iconView, View moreButton,
            TextView moreView) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.addFocusButton = addFocusButton;
        this.quoteList = quoteList;
        this.iconView = iconView;
        this.moreButton = moreButton;
        this.moreView = moreView;
    }

    public abstract void setProfile(@Nullable DigitalWalletView.WalletResources profile);

    public abstract void setViewModel(@Nullable WalletMainViewModel viewModel);
}
