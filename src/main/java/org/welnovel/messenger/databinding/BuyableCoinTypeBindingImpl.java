/*
 * Shows one coin symbol and mirrors the selection state of a SelectableItemViewModel. The model
 * supplies the text, the view model's checked observable decides the colour and the underline, and
 * a tap on the row is passed to the view model. Setters and observable changes mark the binding
 * dirty and request a rebind, which executeBindings carries out.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.model.WalletInfo;
import org.welnovel.ui.wallet.viewModel.SelectableItemViewModel;

/**
 * Binding of item_buyable_coin_type: a coin of the buy page's list, its symbol in the light colour
 * and underlined while it is the one picked; a tap picks it.
 */
public class BuyableCoinTypeBindingImpl extends BuyableCoinTypeBinding {

    /** Something bound changed since the views were last set. */
    private boolean dirty = true;

    public BuyableCoinTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, used for the checked flag; the symbol view is cast to TextView.
        super(bindingComponent, root, 1, (TextView) root.findViewById(R.id.tv), root.findViewById(R.id.underLine));
        // The whole row is the tap target. With no view model a tap does nothing.
        root.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.onClick(v);
            }
        });
        setRootTag(root);
    }

    @Override
    public void setModel(@Nullable WalletInfo.CoinInfo model) {
        this.model = model;
        dirty = true;
        requestRebind();
    }

    @Override
    public void setViewModel(@Nullable SelectableItemViewModel viewModel) {
        this.viewModel = viewModel;
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return dirty = true;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        SelectableItemViewModel vm = viewModel;
        // When there is no view model, null is passed, which removes the listener from slot 0.
        // Changes to an earlier view model's flag then stop causing rebinds.
        updateRegistration(0, vm != null ? vm.getChecked() : null);
        // Without a view model checked is false, so the underline is hidden below.
        boolean checked = vm != null && vm.getChecked().get();
        // With no model the symbol keeps its last text.
        if (model != null) {
            typeName.setText(model.getSymbol());
        }
        if (vm != null) {
            typeName.setTextColor(checked ? vm.getLightColor() : vm.getHintColor());
        }
        // INVISIBLE rather than GONE keeps the underline's space, so the row's layout stays the
        // same whether or not it is picked.
        underline.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
