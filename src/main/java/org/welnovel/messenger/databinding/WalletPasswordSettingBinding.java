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

    @Bindable
    protected WalletSettingActivity.SettingResources handler;
    @Bindable
    protected SecurityViewModel viewModel;

    public WalletPasswordSettingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        payemailDotView = root.findViewById(R.id.payemailDotView);
        setRootTag(root);
    }

    public void setHandler(@Nullable WalletSettingActivity.SettingResources handler) {
        this.handler = handler;
    }

    @Nullable
    public WalletSettingActivity.SettingResources getHandler() {
        return handler;
    }

    public void setViewModel(@Nullable SecurityViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public SecurityViewModel getViewModel() {
        return viewModel;
    }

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
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WalletPasswordSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_wallet_password_setting, parent, attachToParent);
    }

    public static WalletPasswordSettingBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
