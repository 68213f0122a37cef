/*
 * Wires the wallet password settings screen once both a SettingResources and a SecurityViewModel
 * are set. Each setter stores its value and calls bindRows, which returns early until both are
 * present. bindRows colors the screen from the resources, sets the row texts and click targets,
 * and keeps the password row's label in line with hasPassword through a property callback. inflate
 * and bind obtain the binding from DataBindingUtil for the activity_wallet_password_setting
 * layout.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.wallet.WalletSettingActivity;
import org.welnovel.ui.wallet.viewModel.SecurityViewModel;

/**
 * Binding of the wallet password settings: the pay e-mail dot, the setting resources and view model.
 * It is made by DataBindingUtil for the layout activity_wallet_password_setting (root tag "layout/activity_wallet_password_setting_0").
 */
public class WalletPasswordSettingBinding extends ViewDataBinding {

    @NonNull
    public final DotCounterView payemailDotView;
    @NonNull
    public final android.widget.TextView passwordRow;
    @NonNull
    public final android.widget.TextView forgotPasswordRow;
    @NonNull
    public final android.widget.TextView noSecretPayRow;
    @NonNull
    public final View payEmailRow;
    @NonNull
    public final android.widget.TextView payEmailText;

    @Bindable
    protected WalletSettingActivity.SettingResources handler;
    @Bindable
    protected SecurityViewModel viewModel;

    /**
     * Each child is found under the root by id; the fields are final and fixed at construction.
     */
    public WalletPasswordSettingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        payemailDotView = root.findViewById(R.id.payemailDotView);
        passwordRow = root.findViewById(R.id.passwordRow);
        forgotPasswordRow = root.findViewById(R.id.forgotPasswordRow);
        noSecretPayRow = root.findViewById(R.id.noSecretPayRow);
        payEmailRow = root.findViewById(R.id.payEmailRow);
        payEmailText = root.findViewById(R.id.payEmailText);
        setRootTag(root);
    }

    /**
     * Either setter may come first. Whichever completes the pair triggers the binding, and a later
     * call to either one binds again with the current pair.
     */
    public void setHandler(@Nullable WalletSettingActivity.SettingResources handler) {
        this.handler = handler;
        bindRows();
    }

    @Nullable
    public WalletSettingActivity.SettingResources getHandler() {
        return handler;
    }

    public void setViewModel(@Nullable SecurityViewModel viewModel) {
        this.viewModel = viewModel;
        bindRows();
    }

    /**
     * The rows: the pay password (set or change, by the view model's hasPassword), forgot password,
     * password-free payment and the pay e-mail, each opening its page through the view model.
     */
    private void bindRows() {
        // Copied into locals so the listeners and the callback below keep the pair that was
        // current at bind time.
        SecurityViewModel model = viewModel;
        WalletSettingActivity.SettingResources res = handler;
        if (model == null || res == null) {
            return;
        }
        getRoot().setBackgroundColor(res.getWalletBgColor());
        // The password, forgot, password-free and e-mail texts all take the same settings text
        // color.
        android.widget.TextView[] rows = {passwordRow, forgotPasswordRow, noSecretPayRow, payEmailText};
        for (android.widget.TextView row : rows) {
            row.setTextColor(res.getSettingTextColor());
        }
        // Example: with hasPassword true the row shows the change-password text; with false it
        // shows the set-password text.
        passwordRow.setText(model.getHasPassword().get() ? res.getChangePasswordText() : res.getSetPasswordText());
        // hasPassword is read again at click time, so a tap always follows the current value
        // rather than the one at bind.
        passwordRow.setOnClickListener(v -> {
            if (model.getHasPassword().get()) {
                model.openPasswordPage();
            } else {
                model.openLoginPasswordPage();
            }
        });
        forgotPasswordRow.setText(res.getForgotPwdText());
        forgotPasswordRow.setOnClickListener(v -> model.onPasswordClick());
        noSecretPayRow.setText(org.welnovel.messenger.LocaleController.getString("openNosecretPay", R.string.openNosecretPay));
        noSecretPayRow.setOnClickListener(v -> model.openWalletSettings());
        payEmailText.setText(org.welnovel.messenger.LocaleController.getString("PayEmailSetting", R.string.PayEmailSetting));
        // The click goes on the whole e-mail row, while the text was set on payEmailText inside
        // it.
        payEmailRow.setOnClickListener(v -> model.openBindPage());
        // Keeps only the label current, since the click listener already checks hasPassword
        // itself.
        model.getHasPassword().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                passwordRow.setText(model.getHasPassword().get() ? res.getChangePasswordText() : res.getSetPasswordText());
            }
        });
    }

    @Nullable
    public SecurityViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Variables are set only through the typed setters; returning false rejects generic assignment
     * by id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected void executeBindings() {
    }

    @NonNull
    public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil creates the binding for this layout and returns it typed; when
        // attachToParent is true it also adds the root to parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_wallet_password_setting, parent, attachToParent);
    }

    public static WalletPasswordSettingBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
