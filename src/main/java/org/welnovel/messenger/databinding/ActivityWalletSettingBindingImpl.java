package org.welnovel.messenger.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.wallet.WalletSettingActivity.SettingResources;
import org.welnovel.ui.wallet.viewModel.WalletSettingViewModel;

/**
 * Binding of activity_wallet_setting: the wallet settings list; the view model and the resources are kept for the screen.
 */
public class ActivityWalletSettingBindingImpl extends ActivityWalletSettingBinding {

    public ActivityWalletSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (DotCounterView) root.findViewById(R.id.dotView));
        setRootTag(root);
    }

    @Override
    public void setWalletSettingViewModel(@Nullable WalletSettingViewModel walletSettingViewModel) {
        this.walletSettingViewModel = walletSettingViewModel;
        if (walletSettingViewModel == null) {
            return;
        }
        // The currency row shows the chosen currency and opens its picker; the pay setting row its screen.
        android.widget.TextView currencyRow = getRoot().findViewById(R.id.currencyRow);
        currencyRow.setText(walletSettingViewModel.getSelectedCurrency().get());
        walletSettingViewModel.getSelectedCurrency().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                currencyRow.setText(walletSettingViewModel.getSelectedCurrency().get());
            }
        });
        currencyRow.setOnClickListener(v -> walletSettingViewModel.showCurrencyPicker());
        getRoot().findViewById(R.id.paySettingRow).setOnClickListener(v -> walletSettingViewModel.openSettingsPage());
    }

    @Override
    public void setSettingsModel(@Nullable SettingResources settingsModel) {
        this.settingsModel = settingsModel;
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
