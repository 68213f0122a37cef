/*
 * Stores the two variables of one pay-method icon: the icon's URL view model and the fast buy
 * page's view model. Code can read them back through the getters. The binding keeps no view
 * references and registers no observables, so none of its base-class binding passes change the
 * views.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

/**
 * Binding of item_buy_coin_pay_icon, one pay-method icon of the fast buy page.
 */
public class ItemBuyCoinPayIconBinding extends ViewDataBinding {
    @Nullable
    protected org.welnovel.ui.wallet.adapter.UrlViewModel urlViewModel;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.FastBuyCoinVM viewModel;

    public ItemBuyCoinPayIconBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots. The root is tagged so the binding can be found from the view.
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    public void setUrlViewModel(@Nullable org.welnovel.ui.wallet.adapter.UrlViewModel urlViewModel) {
        // Only stored: no rebind is requested, so setting it does not change the view.
        this.urlViewModel = urlViewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.adapter.UrlViewModel getUrlViewModel() {
        return urlViewModel;
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.FastBuyCoinVM viewModel) {
        // Like the URL view model, this is stored and not observed.
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.FastBuyCoinVM getViewModel() {
        return viewModel;
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, so executePendingBindings has nothing to run.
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

    @NonNull
    public static ItemBuyCoinPayIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_buy_coin_pay_icon, root, attachToRoot);
    }

    @NonNull
    public static ItemBuyCoinPayIconBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater ignores the layout attributes of the icon's root.
        return DataBindingUtil.inflate(inflater, R.layout.item_buy_coin_pay_icon, null, false);
    }

    @Nullable
    public static ItemBuyCoinPayIconBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
