/*
 * Keeps a CoinTypeItemViewModel and a CoinTypeDialog for one row and copies the item's text,
 * colour, background and night icon into the views once for each dirty cycle. setItem and
 * invalidateAll raise the dirty flag and request a rebind. executeBindings clears the flag and
 * copies the values, and it leaves the views alone while no item is set. The dialog is used only
 * by the click listener, so setting it never schedules a rebind.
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
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.wallet.adapter.CoinTypeItemViewModel;
import org.welnovel.ui.wallet.view.CoinTypeDialog;

/**
 * Binding of item_coin_type, one pay type in the coin-type dialog: its icon, name, text colour
 * and stroked background. Tapping the row selects its pay type in the dialog.
 */
public class ItemCoinTypeBinding extends ViewDataBinding {

    /**
     * These ids let setVariable route a generic variable to setItem or setDialog; any other id is
     * refused with false.
     */
    private static final int VARIABLE_ITEM = 1;
    private static final int VARIABLE_DIALOG = 2;

    @NonNull
    public final BackupImageView icon;
    @NonNull
    public final TextView typeName;

    @Nullable
    private CoinTypeItemViewModel item;
    @Nullable
    private CoinTypeDialog dialog;
    /**
     * Starts true, so the first executeBindings after construction binds whatever item has been
     * set by then.
     */
    private boolean dirty = true;

    public ItemCoinTypeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        icon = root.findViewById(R.id.icon);
        typeName = root.findViewById(R.id.typeName);
        // The listener reads both fields at click time, so an item or dialog set later is picked
        // up without registering again; a tap while either is null does nothing.
        root.setOnClickListener(v -> {
            if (dialog != null && item != null) {
                dialog.selectItem(item);
            }
        });
        setRootTag(root);
    }

    @NonNull
    public static ItemCoinTypeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_coin_type, root, attachToRoot);
    }

    public void setItem(@Nullable CoinTypeItemViewModel item) {
        this.item = item;
        dirty = true;
        requestRebind();
    }

    @Nullable
    public CoinTypeItemViewModel getItem() {
        return item;
    }

    public void setDialog(@Nullable CoinTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Nullable
    public CoinTypeDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == VARIABLE_ITEM) {
            setItem((CoinTypeItemViewModel) variable);
        } else if (variableId == VARIABLE_DIALOG) {
            setDialog((CoinTypeDialog) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing reaches this method; only setItem and
        // invalidateAll mark the binding dirty.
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
        // The flag is cleared before the null check, so a rebind with no item still uses up the
        // pending request and leaves the views as they were.
        dirty = false;
        CoinTypeItemViewModel item = this.item;
        if (item == null) {
            return;
        }
        typeName.setText(item.getNameText().get());
        typeName.setTextColor(item.getTextColor());
        getRoot().setBackground(item.getBackground());
        // Only a non-empty night icon address is loaded; with null or empty, the icon view keeps
        // the image it had, which shows when a reused row is rebound.
        String url = item.getIconUrlNight();
        if (url != null && !url.isEmpty()) {
            icon.setImagePath(url, null, null);
        }
    }
}
