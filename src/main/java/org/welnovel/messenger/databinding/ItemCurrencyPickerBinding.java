/*
 * Holds a CurrencyItemViewModel and a CurrencyPickerViewModel for one picker row. setItem and
 * invalidateAll set the dirty flag and request a rebind, and executeBindings then copies the
 * item's visibilities, drawables, colours and texts into the six views, or does nothing while the
 * item is null. The picker model is read only by the click listener, so setting it never triggers
 * a rebind. The text holders are read with get() but never registered, so later changes to them
 * appear only after another setItem or invalidateAll.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.wallet.viewModel.CurrencyItemViewModel;
import org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel;

/**
 * Binding of item_currency_picker, one row of the currency picker: the currency's icon (loaded
 * from its address, or a bundled one for "icon_" names), name, amount, a check on the default
 * one and a divider. Tapping the row picks its currency in the picker's view model.
 */
public class ItemCurrencyPickerBinding extends ViewDataBinding {

    /**
     * These ids let setVariable route a generic variable to the item or picker setter; any other
     * id returns false.
     */
    private static final int VARIABLE_ITEM = 1;
    private static final int VARIABLE_PICKER_VIEW_MODEL = 2;

    @NonNull
    public final BackupImageView icon;
    @NonNull
    public final ImageView placeholder;
    @NonNull
    public final TextView coinName;
    @NonNull
    public final TextView value;
    @NonNull
    public final ImageView selected;
    @NonNull
    public final View divider;

    @Nullable
    private CurrencyItemViewModel item;
    @Nullable
    private CurrencyPickerViewModel pickerViewModel;
    private boolean dirty = true;

    public ItemCurrencyPickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        icon = root.findViewById(R.id.icon);
        placeholder = root.findViewById(R.id.placeholder);
        coinName = root.findViewById(R.id.coinName);
        value = root.findViewById(R.id.value);
        selected = root.findViewById(R.id.selected);
        divider = root.findViewById(R.id.divider);
        // Hands the item's data, not the row view model, to selectCurrency; both fields are read
        // at tap time, and a tap before both are set is ignored.
        root.setOnClickListener(v -> {
            if (pickerViewModel != null && item != null) {
                pickerViewModel.selectCurrency(item.getData());
            }
        });
        setRootTag(root);
    }

    public void setItem(@Nullable CurrencyItemViewModel item) {
        this.item = item;
        dirty = true;
        requestRebind();
    }

    @Nullable
    public CurrencyItemViewModel getItem() {
        return item;
    }

    public void setPickerViewModel(@Nullable CurrencyPickerViewModel pickerViewModel) {
        this.pickerViewModel = pickerViewModel;
    }

    @Nullable
    public CurrencyPickerViewModel getPickerViewModel() {
        return pickerViewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == VARIABLE_ITEM) {
            setItem((CurrencyItemViewModel) variable);
        } else if (variableId == VARIABLE_PICKER_VIEW_MODEL) {
            setPickerViewModel((CurrencyPickerViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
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
        if (!dirty) {
            return;
        }
        // Cleared before the null check, so a bind with no item still counts as done.
        dirty = false;
        CurrencyItemViewModel item = this.item;
        if (item == null) {
            return;
        }
        // The branch below fills only the view the item reports as VISIBLE. For example, icon
        // visibility VISIBLE with a non-empty address loads the remote image and leaves the
        // placeholder drawable untouched; any other icon visibility sets the placeholder from
        // getIcon().
        icon.setVisibility(item.getIconVisibility());
        placeholder.setVisibility(item.getPlaceholderVisibility());
        if (item.getIconVisibility() == View.VISIBLE) {
            String url = item.getIconUrl().get();
            // A null or empty address leaves the icon view with the image it last had.
            if (url != null && !url.isEmpty()) {
                icon.setImagePath(url, null, null);
            }
        } else {
            placeholder.setImageDrawable(item.getIcon());
        }
        coinName.setText(item.getCoinName().get());
        coinName.setTextColor(item.getPrimaryColor());
        value.setText(item.getValue().get());
        value.setTextColor(item.getSecondaryColor());
        value.setVisibility(item.getValueVisibility());
        // The check drawable is set on every bind; its visibility alone decides whether the row
        // looks selected.
        selected.setImageDrawable(item.getCheckIcon());
        selected.setVisibility(item.getSelectedVisibility());
    }
}
