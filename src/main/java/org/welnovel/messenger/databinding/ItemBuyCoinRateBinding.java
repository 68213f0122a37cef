/*
 * Shows one buy-coin rate line and keeps the rate text in step with its view model's observable
 * text. setVm, or setVariable with id 1, stores the view model and schedules a rebind.
 * executeBindings then registers the text observable in slot 0, so each later change of the text
 * marks the binding dirty and triggers another pass. The text colour is read on each pass but is
 * not observed.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.adapter.BuyCoinRateViewModel;

/**
 * Binding of item_buy_coin_rate, one line of the buy-coin rates: the pay type's rate text in its
 * colour.
 */
public class ItemBuyCoinRateBinding extends ViewDataBinding {

    /**
     * The one id setVariable accepts, for the view model; any other id is refused with false.
     */
    private static final int VARIABLE_VM = 1;

    @NonNull
    public final TextView rateText;

    @Nullable
    private BuyCoinRateViewModel vm;

    /**
     * Starts true so the first binding pass after creation fills the line.
     */
    private boolean dirty = true;

    public ItemBuyCoinRateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, used by the text registration under id 0.
        super(bindingComponent, root, 1);
        rateText = root.findViewById(R.id.rateText);
        setRootTag(root);
    }

    @NonNull
    public static ItemBuyCoinRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_buy_coin_rate, root, attachToRoot);
    }

    public void setVm(@Nullable BuyCoinRateViewModel vm) {
        this.vm = vm;
        dirty = true;
        requestRebind();
    }

    @Nullable
    public BuyCoinRateViewModel getVm() {
        return vm;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != VARIABLE_VM) {
            return false;
        }
        // The cast throws ClassCastException if a caller passes another type under this id.
        setVm((BuyCoinRateViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only the text is registered, so any field change means the text changed; returning true
        // makes the base class schedule a rebind.
        dirty = true;
        return true;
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
        BuyCoinRateViewModel vm = this.vm;
        ObservableField<String> text = vm != null ? vm.getText() : null;
        // Registering null once the view model is gone drops the listener on the previous text, so
        // an old item's text no longer triggers passes.
        updateRegistration(0, text);
        // Without a view model, the line keeps its last text and colour.
        if (vm == null) {
            return;
        }
        rateText.setText(text.get());
        // The colour is set on every pass, so a change of colour shows with the next text change
        // or invalidateAll.
        rateText.setTextColor(vm.getTextColor());
    }
}
