/*
 * Binds the dialog_pay_type_select layout to a data-binding object that exposes a close image, a
 * RecyclerView list and a title text, and carries one bindable CoinTypeDialog.CloseButtonStyle
 * value. The inflate overloads route through ViewDataBinding.inflateInternal and the bind
 * overloads through ViewDataBinding.bind, both keyed on the same layout ID. The value is pushed in
 * with setPayType, which a concrete subclass implements, and read back with getPayType.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.view.CoinTypeDialog;

/**
 * 支付类型选择
 */
public abstract class DialogPayTypeSelectBinding extends ViewDataBinding {

    /**
     * Holds whatever setPayType last stored; it is null until then, and getPayType returns it as
     * is.
     */
    @Bindable
    protected CoinTypeDialog.CloseButtonStyle payType;

    @NonNull
    public final ImageView closeImg;

    @NonNull
    public final RecyclerView payTypeList;

    @NonNull
    public final TextView title;

    /**
     * The three views are located by the caller in the inflated tree and stored as final fields,
     * so they cannot be swapped after construction.
     */
    protected DialogPayTypeSelectBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeImg, RecyclerView payTypeList, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeImg = closeImg;
        this.payTypeList = payTypeList;
        this.title = title;
    }
    /**
     * Abstract, so the subclass decides how the new value is stored and how it reaches the views.
     */
    public abstract void setPayType(@Nullable CoinTypeDialog.CloseButtonStyle payType);


    //获取数据模型
    @Nullable
    public CoinTypeDialog.CloseButtonStyle getPayType() {
        return payType;
    }

    @NonNull
    public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Keeps the caller's parent and attach flag and adds only the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_pay_type_select, root, attachToRoot, component);
    }


    @NonNull
    @Deprecated
    public static DialogPayTypeSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Unlike the four-argument form, this passes a null parent and false, so the view is
        // returned detached and without parent layout parameters.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_pay_type_select, null, false, component);
    }


    public static DialogPayTypeSelectBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogPayTypeSelectBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout ID lets the library resolve the binding class for this dialog layout before
        // the cast.
        return (DialogPayTypeSelectBinding) ViewDataBinding.bind(component, view, R.layout.dialog_pay_type_select);
    }
}
