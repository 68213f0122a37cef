/*
 * Binds one pay-type row to a PayTypeItemViewModel and reports user actions to a
 * BuyCoinPayTypeSelectBottomDialog. setAdapter and invalidateAll request a rebind. executeBindings
 * registers the title, detail and checked holders in slots 0 to 2 and then copies them, the
 * divider visibility and the icon into the views. Because onFieldChange always returns true, a
 * change in any registered holder leads to another rebind. The binding flag keeps checks set by
 * code apart from checks made by the user.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.wallet.adapter.PayTypeItemViewModel;
import org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog;

/**
 * Binds item_select_buy_coin_pay_type: the pay type's icon, name, description and check, and the
 * divider under every row but the last (the view model's position is the divider's visibility).
 * Checking the box, or tapping the row, tells the sheet.
 */
public class ItemSelectBuyCoinPayTypeBindingImpl extends ItemSelectBuyCoinPayTypeBinding {

    private static final int VARIABLE_ADAPTER = 1;
    private static final int VARIABLE_PAY_TYPE_VIEW = 2;

    /**
     * Looked up here rather than passed to the base class; it may be null, so the bind step checks
     * it before use.
     */
    private final View divider;
    /**
     * True only while executeBindings sets the check box, so the change listener can skip that
     * change made by code.
     */
    private boolean binding;

    public ItemSelectBuyCoinPayTypeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 3, (CheckBox) root.findViewById(R.id.checkBox), (BackupImageView) root.findViewById(R.id.icon),
                (TextView) root.findViewById(R.id.typeDesc), (TextView) root.findViewById(R.id.typeText));
        divider = root.findViewById(R.id.divider);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // Forwards only changes made by the user, with the new state and the row's model;
            // changes made during binding, or before both fields are set, are dropped.
            if (!binding && payTypeView != null && adapter != null) {
                payTypeView.onItemCheckChanged(checked, adapter);
            }
        });
        // A tap on the row calls toggleItem, while direct changes to the box go through the
        // listener above.
        root.setOnClickListener(v -> {
            if (payTypeView != null && adapter != null) {
                payTypeView.toggleItem(adapter);
            }
        });
        setRootTag(root);
    }

    @Override
    public void setAdapter(@Nullable PayTypeItemViewModel adapter) {
        this.adapter = adapter;
        requestRebind();
    }

    @Override
    public void setPayTypeView(@Nullable BuyCoinPayTypeSelectBottomDialog payTypeView) {
        this.payTypeView = payTypeView;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == VARIABLE_ADAPTER) {
            setAdapter((PayTypeItemViewModel) variable);
        } else if (variableId == VARIABLE_PAY_TYPE_VIEW) {
            setPayTypeView((BuyCoinPayTypeSelectBottomDialog) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return true;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
        PayTypeItemViewModel adapter = this.adapter;
        ObservableField<String> title = adapter != null ? adapter.getTitle() : null;
        ObservableField<String> detail = adapter != null ? adapter.getDetail() : null;
        ObservableBoolean checked = adapter != null ? adapter.getChecked() : null;
        // Registered even when the adapter is null, so passing null releases the previous row's
        // holders; the views are then left as they were.
        updateRegistration(0, title);
        updateRegistration(1, detail);
        updateRegistration(2, checked);
        if (adapter == null) {
            return;
        }
        typeText.setText(title.get());
        typeDesc.setText(detail.get());
        binding = true;
        // Without the flag around this call, the listener would send the bound state back to the
        // sheet as if the user had changed it.
        checkBox.setChecked(checked.get());
        binding = false;
        if (divider != null) {
            divider.setVisibility(adapter.getPosition());
        }
        // The type label serves as the icon's image address; a null or empty label leaves the icon
        // as it was.
        String url = adapter.getTypeLabel();
        if (url != null && !url.isEmpty()) {
            icon.setImagePath(url, null, null);
        }
    }
}
