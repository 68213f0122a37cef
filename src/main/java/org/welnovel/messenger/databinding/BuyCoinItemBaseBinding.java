/*
 * Declares the shared part of the coin card binding: the three views a subclass passes in, and the
 * two bindable variables that the subclass's setters store and bind.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.welnovel.ui.main.DigitalWalletView.WalletResources;
import org.welnovel.ui.wallet.viewModel.BuyCoinViewModel;

/**
 * Base of buy_coin_item_base's binding (BuyCoinItemBinding): the card, its title and subtitle,
 * and the two variables, the wallet's resources and the buy-coin view model.
 */
public abstract class BuyCoinItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final TextView subText;
    @NonNull
    public final TextView titleText;

    @Bindable
    protected WalletResources profile;
    @Bindable
    protected BuyCoinViewModel viewModel;

    /**
     * The subclass finds the views and passes them in. localFieldCount goes to ViewDataBinding as
     * the number of observable slots the subclass will register.
     */
    protected BuyCoinItemBaseBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
            ConstraintLayout container, TextView subText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.subText = subText;
        this.titleText = titleText;
    }

    /**
     * Both setters are left to the subclass, which decides how each variable reaches the views and
     * when to rebind.
     */
    public abstract void setProfile(@Nullable WalletResources profile);

    public abstract void setViewModel(@Nullable BuyCoinViewModel viewModel);
}
