/*
 * Fills the amount text view from the three observable holders of a CoinAdapter and forwards taps
 * to a FastBuyCoinVM. setCoinAdapter and invalidateAll mark the binding dirty and request a
 * rebind. executeBindings registers the adapter's text, colour and background holders under local
 * ids 0 to 2, so a change to any of them reaches onFieldChange, which marks the binding dirty and
 * returns true so that the base class schedules another pass.
 */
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
 * Binding of item_fast_coin_select: one amount of the fast buy page, its text, colour and
 * background from the row's CoinAdapter; a tap selects it.
 */
public class ItemFastCoinSelectBindingImpl extends ItemFastCoinSelectBinding {

    /** Something bound changed since the views were last set. */
    private boolean dirty = true;

    public ItemFastCoinSelectBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observable slots reserved for the three registrations made in
        // executeBindings.
        super(bindingComponent, root, 3,
                (TextView) root.findViewById(R.id.amountText));
        // Both fields are read at tap time; a tap before the view model and adapter are set does
        // nothing.
        root.setOnClickListener(v -> {
            if (coinViewModel != null && coinAdapter != null) {
                coinViewModel.onItemSelected(coinAdapter);
            }
        });
        setRootTag(root);
    }

    @Override
    public void setCoinAdapter(@Nullable CoinAdapter coinAdapter) {
        this.coinAdapter = coinAdapter;
        dirty = true;
        requestRebind();
    }

    @Override
    public void setCoinSelect(@Nullable BuyCoinFragment.ThemeColors coinSelect) {
        // Only stored; no bind here reads it, and no rebind is requested.
        this.coinSelect = coinSelect;
    }

    @Override
    public void setCoinViewModel(@Nullable FastBuyCoinVM coinViewModel) {
        this.coinViewModel = coinViewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return dirty = true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is handled; every id returns false, so values must go through the typed
        // setters.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // With no adapter, the earlier registrations stay in place and the text view keeps its
        // last values.
        CoinAdapter item = coinAdapter;
        if (item == null) {
            return;
        }
        updateRegistration(0, item.getText());
        updateRegistration(1, item.getTextColor());
        updateRegistration(2, item.getBackground());
        amountText.setText(item.getText().get());
        amountText.setTextColor(item.getTextColor().get());
        amountText.setBackground(item.getBackground().get());
    }
}
