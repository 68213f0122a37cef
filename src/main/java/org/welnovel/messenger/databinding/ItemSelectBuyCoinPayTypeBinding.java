/*
 * Declares the data-binding base for the pay-type selection item. It holds the layout's check box,
 * icon and two text views, plus two bindable variables: the item's PayTypeItemViewModel and the
 * bottom dialog that hosts it. Subclasses implement the setters; the getters only read the
 * protected fields, so they return whatever a setter stored. Every inflate and bind overload goes
 * through ViewDataBinding with the item_select_buy_coin_pay_type layout, using the default
 * DataBindingComponent unless one is passed.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.wallet.adapter.PayTypeItemViewModel;
import org.welnovel.ui.wallet.view.BuyCoinPayTypeSelectBottomDialog;

public abstract class ItemSelectBuyCoinPayTypeBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final BackupImageView icon;

    @NonNull
    public final TextView typeDesc;

    @NonNull
    public final TextView typeText;

    @Bindable
    protected PayTypeItemViewModel adapter;

    @Bindable
    protected BuyCoinPayTypeSelectBottomDialog payTypeView;

    protected ItemSelectBuyCoinPayTypeBinding(Object _bindingComponent, View _root,
            int _localFieldCount, CheckBox checkBox, BackupImageView icon, TextView typeDesc,
            TextView typeText) {
        // The local field count sizes the base class's table of observable slots.
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.icon = icon;
        this.typeDesc = typeDesc;
        this.typeText = typeText;
    }

    public abstract void setAdapter(@Nullable PayTypeItemViewModel adapter);

    @Nullable
    public PayTypeItemViewModel getAdapter() {
        return adapter;
    }

    public abstract void setPayTypeView(@Nullable
            BuyCoinPayTypeSelectBottomDialog payTypeView);

    @Nullable
    public BuyCoinPayTypeSelectBottomDialog getPayTypeView() {
        return payTypeView;
    }

    @NonNull
    public static ItemSelectBuyCoinPayTypeBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component with no parent and no attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemSelectBuyCoinPayTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSelectBuyCoinPayTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates this layout and returns the binding class registered for it.
        return ViewDataBinding.<ItemSelectBuyCoinPayTypeBinding>inflateInternal(inflater, R.layout.item_select_buy_coin_pay_type, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ItemSelectBuyCoinPayTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Same as the overload above with a null parent and no attaching.
        return ViewDataBinding.<ItemSelectBuyCoinPayTypeBinding>inflateInternal(inflater, R.layout.item_select_buy_coin_pay_type, null, false, component);
    }

    public static ItemSelectBuyCoinPayTypeBinding bind(@NonNull View view) {
        // Binds an already-inflated view using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSelectBuyCoinPayTypeBinding bind(@NonNull View view, @Nullable Object component) {
        // bind looks up the binding for this layout id on the given view, and the result is cast
        // to this type.
        return (ItemSelectBuyCoinPayTypeBinding)bind(component, view, R.layout.item_select_buy_coin_pay_type);
    }
}
