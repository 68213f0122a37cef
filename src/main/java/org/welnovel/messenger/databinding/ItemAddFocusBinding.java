/*
 * Binds the item_add_focus layout to a data-binding object that carries three bindable variables:
 * a CoinItemViewModel, a WalletAddFocusFragment.ThemeResources and a WalletFocusViewModel. It
 * exposes no child view fields, so any view updates come from whatever the concrete subclass does
 * with these variables. The inflate overloads go through ViewDataBinding.inflateInternal and the
 * bind overloads through ViewDataBinding.bind, both keyed on R.layout.item_add_focus. Each
 * variable has an abstract setter and a plain getter.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.WalletAddFocusFragment;
import org.welnovel.ui.wallet.viewModel.CoinItemViewModel;
import org.welnovel.ui.wallet.viewModel.WalletFocusViewModel;

/**
 * 添加关注item
 */
public abstract class ItemAddFocusBinding extends ViewDataBinding {

    /**
     * Each of the three bindable fields is written only by its abstract setter, so all three read
     * as null until set, and they can be set in any order.
     */
    @Bindable
    protected CoinItemViewModel walletViewModel;

    @Bindable
    protected WalletAddFocusFragment.ThemeResources focusItem;

    @Bindable
    protected WalletFocusViewModel addViewModel;

    /**
     * No child views are passed in, so callers reach the view tree only through getRoot.
     */
    protected ItemAddFocusBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    /**
     * Abstract; the subclass stores the value in walletViewModel and decides how it reaches the
     * views.
     */
    public abstract void setWalletViewModel(@Nullable CoinItemViewModel walletViewModel);


    //获取数据模型
    @Nullable
    public CoinItemViewModel getWalletViewModel() {
        return walletViewModel;
    }
    public abstract void setFocusItem(@Nullable WalletAddFocusFragment.ThemeResources focusItem);


    //获取数据模型
    @Nullable
    public WalletAddFocusFragment.ThemeResources getFocusItem() {
        return focusItem;
    }
    public abstract void setAddViewModel(@Nullable WalletFocusViewModel addViewModel);


    //获取数据模型
    @Nullable
    public WalletFocusViewModel getAddViewModel() {
        return addViewModel;
    }

    @NonNull
    public static ItemAddFocusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ItemAddFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Keeps the caller's parent and attach flag and adds the default component, which may be
        // null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemAddFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_add_focus, root, attachToRoot, component);
    }


    @NonNull
    @Deprecated
    public static ItemAddFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and a false attach flag return the row detached, leaving the caller to add
        // it to a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_add_focus, null, false, component);
    }


    public static ItemAddFocusBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemAddFocusBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout ID tells the library which binding class to create for the given view before
        // the cast.
        return (ItemAddFocusBinding) ViewDataBinding.bind(component, view, R.layout.item_add_focus);
    }
}
