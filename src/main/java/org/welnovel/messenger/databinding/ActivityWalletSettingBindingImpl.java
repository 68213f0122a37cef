/*
 * Fills the wallet settings screen by hand from two variables. The constructor passes the dot
 * counter view, found by id, to the base class. setWalletSettingViewModel shows the selected
 * currency, updates it on every change and connects the currency, pay-setting and support rows to
 * the view model. setSettingsModel sets each row's icon, label and colours. It also picks the
 * up/down colour text from the quotation colour mode of the currently selected account. The
 * framework hooks do nothing.
 */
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

    /**
     * The 0 tells the base class that it tracks no observable fields, and dotView is passed to the
     * base class as its view field.
     */
    public ActivityWalletSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (DotCounterView) root.findViewById(R.id.dotView));
        setRootTag(root);
    }

    /**
     * A null model is stored and returns at once; the row text and the click listeners set earlier
     * stay in place.
     */
    @Override
    public void setWalletSettingViewModel(@Nullable WalletSettingViewModel walletSettingViewModel) {
        this.walletSettingViewModel = walletSettingViewModel;
        if (walletSettingViewModel == null) {
            return;
        }
        // The currency row shows the chosen currency and opens its picker; the pay setting row its screen.
        android.widget.TextView currencyRow = getRoot().findViewById(R.id.currencyRow);
        // Shows the current currency now; the callback below keeps it up to date after that.
        currencyRow.setText(walletSettingViewModel.getSelectedCurrency().get());
        walletSettingViewModel.getSelectedCurrency().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                // Reads the observable again instead of using the sender, so the row always shows
                // the latest value.
                currencyRow.setText(walletSettingViewModel.getSelectedCurrency().get());
            }
        });
        currencyRow.setOnClickListener(v -> walletSettingViewModel.showCurrencyPicker());
        getRoot().findViewById(R.id.paySettingRow).setOnClickListener(v -> walletSettingViewModel.openSettingsPage());
        getRoot().findViewById(R.id.supportRow).setOnClickListener(v -> walletSettingViewModel.openServiceChat());
    }

    /**
     * The colour mode is read once per call, so a mode changed later shows only after this setter
     * runs again. Mode 1 shows the red-up text and any other value shows the green-up text.
     */
    @Override
    public void setSettingsModel(@Nullable SettingResources settingsModel) {
        this.settingsModel = settingsModel;
        if (settingsModel == null) {
            // A null model is stored, but the icons, texts and colours keep what they were last
            // given.
            return;
        }
        // Each row: its icon and label; the up/down colours row shows the mode the quotes are drawn in.
        View root = getRoot();
        ((android.widget.ImageView) root.findViewById(R.id.currencyIcon)).setImageDrawable(settingsModel.getUnitIcon());
        ((android.widget.TextView) root.findViewById(R.id.currencyLabel)).setText(settingsModel.getCurrencyUnitText());
        ((android.widget.ImageView) root.findViewById(R.id.styleIcon)).setImageDrawable(settingsModel.getUadIcon());
        ((android.widget.TextView) root.findViewById(R.id.styleLabel)).setText(settingsModel.getStyleSettingText());
        ((android.widget.TextView) root.findViewById(R.id.styleRow)).setText(
                org.welnovel.messenger.config.AppConfig2.Companion.getInstance(org.welnovel.messenger.UserConfig.selectedAccount).getQuotationColorMode() == 1
                        ? settingsModel.getRedUpText() : settingsModel.getGreenUpText());
        ((android.widget.ImageView) root.findViewById(R.id.paySettingIcon)).setImageDrawable(settingsModel.getSafetyIcon());
        ((android.widget.ImageView) root.findViewById(R.id.supportIcon)).setImageDrawable(settingsModel.getOnlineServiceIcon());
        ((android.widget.TextView) root.findViewById(R.id.supportLabel)).setText(settingsModel.getSupportText());
        // The main text colour goes to the three labels and to the pay-setting row.
        int textColor = settingsModel.getSettingTextColor();
        for (int id : new int[]{R.id.currencyLabel, R.id.styleLabel, R.id.paySettingRow, R.id.supportLabel}) {
            ((android.widget.TextView) root.findViewById(id)).setTextColor(textColor);
        }
        // The two value rows, currency and style, use the hint colour instead.
        for (int id : new int[]{R.id.currencyRow, R.id.styleRow}) {
            ((android.widget.TextView) root.findViewById(id)).setTextColor(settingsModel.getSettingTextHintColor());
        }
    }

    /**
     * Always reports nothing pending, so executePendingBindings has no work to do.
     */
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

    /**
     * Variables set by id are refused; callers have to use the typed setters.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
