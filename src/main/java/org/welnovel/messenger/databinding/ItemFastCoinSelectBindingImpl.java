package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment;
import org.welnovel.ui.wallet.adapter.CoinAdapter;
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM;

/**
 * Binding of item_fast_coin_select: the coin list of the fast buy page.
 */
public class ItemFastCoinSelectBindingImpl extends ItemFastCoinSelectBinding {

    public ItemFastCoinSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (TextView) root.findViewById(R.id.amountText));
        setRootTag(root);
    }

    @Override
    public void setCoinAdapter(@Nullable CoinAdapter coinAdapter) {
        this.coinAdapter = coinAdapter;
    }

    @Override
    public void setCoinSelect(@Nullable BuyCoinFragment.ThemeColors coinSelect) {
        this.coinSelect = coinSelect;
    }

    @Override
    public void setCoinViewModel(@Nullable FastBuyCoinVM coinViewModel) {
        this.coinViewModel = coinViewModel;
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
