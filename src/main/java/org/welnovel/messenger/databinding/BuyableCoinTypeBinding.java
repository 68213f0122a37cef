/*
 * Abstract data-binding class for the item_buyable_coin_type layout. It holds two bindable
 * variables, a coin entry and a selection view model, and the two views a row shows: a name text
 * and an underline. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind with this layout id, then casts the result to this type. Overloads that
 * take no component pass DataBindingUtil.getDefaultComponent(). The concrete subclass the library
 * builds for the layout implements the two setters that push values into the views.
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
import org.welnovel.ui.wallet.model.WalletInfo;
import org.welnovel.ui.wallet.viewModel.SelectableItemViewModel;

public abstract class BuyableCoinTypeBinding extends ViewDataBinding {
    @Bindable
    protected WalletInfo.CoinInfo model;

    @Bindable
    protected SelectableItemViewModel viewModel;

    @NonNull
    public final TextView typeName;

    @NonNull
    public final View underline;

    /**
     * The views come in already located by the subclass, so this class only stores them. The super
     * call registers how many observable fields the subclass watches.
     */
    protected BuyableCoinTypeBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tv, View underLine) {
        super(_bindingComponent, _root, _localFieldCount);
        this.typeName = tv;
        this.underline = underLine;
    }

    @NonNull
    public static BuyableCoinTypeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the component overload, using the library's default binding component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BuyableCoinTypeBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static BuyableCoinTypeBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds because the library maps this layout id to a subclass of this type.
        return (BuyableCoinTypeBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.item_buyable_coin_type, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static BuyableCoinTypeBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable Object component) {
        // Inflates detached: null parent and no attach, so the caller adds the root view itself.
        return (BuyableCoinTypeBinding) ViewDataBinding.inflateInternal(inflater,
                R.layout.item_buyable_coin_type, null, false, component);
    }

    public static BuyableCoinTypeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BuyableCoinTypeBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view of this layout instead of inflating a new one.
        return (BuyableCoinTypeBinding) ViewDataBinding.bind(component, view,
                R.layout.item_buyable_coin_type);
    }

    @Nullable
    public WalletInfo.CoinInfo getModel() {
        return this.model;
    }

    /**
     * Implemented by the generated subclass. It stores the value, marks the binding dirty and
     * schedules a rebind.
     */
    public abstract void setModel(@Nullable WalletInfo.CoinInfo model);

    @Nullable
    public SelectableItemViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Same contract as setModel, for the selection view model.
     */
    public abstract void setViewModel(@Nullable SelectableItemViewModel viewModel);
}
