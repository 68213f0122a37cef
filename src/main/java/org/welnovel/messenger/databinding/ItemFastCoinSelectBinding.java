/*
 * Binds the item_fast_coin_select layout to a data-binding object that exposes one TextView and
 * carries three bindable variables: a CoinAdapter, a BuyCoinFragment.ThemeColors and a
 * FastBuyCoinVM. Each variable is set through an abstract setter that a concrete subclass
 * implements and is read back through a getter that returns the stored field. The inflate
 * overloads end in ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding.bind,
 * all using R.layout.item_fast_coin_select.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment;
import org.welnovel.ui.wallet.adapter.CoinAdapter;
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM;

/**
 * 加密货币快捷选择
 */
public abstract class ItemFastCoinSelectBinding extends ViewDataBinding {

    /**
     * The three bindable fields start as null and change only through their setters; the getters
     * return them without any copying or checks.
     */
    @Bindable
    protected CoinAdapter coinAdapter;

    @Bindable
    protected BuyCoinFragment.ThemeColors coinSelect;

    @Bindable
    protected FastBuyCoinVM coinViewModel;

    /**
     * This is the only child view held directly; other views in the layout can be reached only
     * through the root.
     */
    @NonNull
    public final TextView amountText;

    /**
     * amountText is found by the caller in the inflated tree and fixed for the life of the
     * binding.
     */
    protected ItemFastCoinSelectBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView amountText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amountText = amountText;
    }
    /**
     * Abstract; the subclass stores the adapter and applies it however the layout's expressions
     * require.
     */
    public abstract void setCoinAdapter(@Nullable CoinAdapter coinAdapter);


    //获取数据模型
    @Nullable
    public CoinAdapter getCoinAdapter() {
        return coinAdapter;
    }
    public abstract void setCoinSelect(@Nullable BuyCoinFragment.ThemeColors coinSelect);


    //获取数据模型
    @Nullable
    public BuyCoinFragment.ThemeColors getCoinSelect() {
        return coinSelect;
    }
    public abstract void setCoinViewModel(@Nullable FastBuyCoinVM coinViewModel);


    //获取数据模型
    @Nullable
    public FastBuyCoinVM getCoinViewModel() {
        return coinViewModel;
    }

    @NonNull
    public static ItemFastCoinSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ItemFastCoinSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards the caller's parent and attach flag together with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ItemFastCoinSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_fast_coin_select, root, attachToRoot, component);
    }


    @NonNull
    @Deprecated
    public static ItemFastCoinSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so no parent layout parameters are applied and the row
        // is not attached.
        return ViewDataBinding.inflateInternal(inflater, R.layout.item_fast_coin_select, null, false, component);
    }


    public static ItemFastCoinSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemFastCoinSelectBinding bind(@NonNull View view, @Nullable Object component) {
        // The library uses the layout ID to choose the binding class for this view before the
        // cast.
        return (ItemFastCoinSelectBinding) ViewDataBinding.bind(component, view, R.layout.item_fast_coin_select);
    }
}
