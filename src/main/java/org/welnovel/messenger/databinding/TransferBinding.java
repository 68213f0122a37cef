/*
 * Abstract data-binding class for the activity_transfer layout. It carries two bindable variables,
 * a WalletResources handler and a TransferViewModel, and exposes the layout's amount field,
 * from/to labels and dots, address rows and two tip texts. The static inflate overloads pass the
 * layout id to ViewDataBinding.inflateInternal, and the bind overloads pass it to
 * ViewDataBinding.bind. Each casts the returned binding to this type, using
 * DataBindingUtil.getDefaultComponent() when no component is given. The concrete subclass the
 * library creates implements setHandler and setViewModel, which write the variables and trigger
 * rebinding.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.ui.wallet.TransferActivity;
import org.welnovel.ui.wallet.viewModel.TransferViewModel;

public abstract class TransferBinding extends ViewDataBinding {
    @Bindable
    protected TransferActivity.WalletResources handler;

    /**
     * Written only by the subclass's setViewModel. The getter below just returns it and may return
     * null before it is set.
     */
    @Bindable
    protected TransferViewModel viewModel;

    /**
     * Editable field for the transfer amount.
     */
    @NonNull
    public final EditText amountInput;

    @NonNull
    public final ImageView dotFrom;

    @NonNull
    public final ImageView dotTo;

    @NonNull
    public final TextView from;

    @NonNull
    public final ImageView ivAddressMore;

    @NonNull
    public final TextView to;

    @NonNull
    public final TextView tvAddressTitle;

    @NonNull
    public final TextView tvAddressValue;

    @NonNull
    public final TextView tvAddressValue2;

    @NonNull
    public final TextView tvTips1;

    @NonNull
    public final TextView tvTips2;

    /**
     * The subclass locates all eleven views and passes them in layout order. This constructor only
     * stores them after the super call registers the observable field count.
     */
    protected TransferBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              EditText amountInput,
                              ImageView dotFrom, ImageView dotTo, TextView from,
                              ImageView ivAddressMore,
                              TextView to, TextView tvAddressTitle,
                              TextView tvAddressValue, TextView tvAddressValue2,
                              TextView tvTips1, TextView tvTips2
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amountInput = amountInput;
        this.dotFrom = dotFrom;
        this.dotTo = dotTo;
        this.from = from;
        this.ivAddressMore = ivAddressMore;
        this.to = to;
        this.tvAddressTitle = tvAddressTitle;
        this.tvAddressValue = tvAddressValue;
        this.tvAddressValue2 = tvAddressValue2;
        this.tvTips1 = tvTips1;
        this.tvTips2 = tvTips2;
    }

    @NonNull
    public static TransferBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the component overload with the default binding component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TransferBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, using the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TransferBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id is written fully qualified because this file does not import the app's R
        // class.
        return (TransferBinding) ViewDataBinding.inflateInternal(inflater,
                org.welnovel.messenger.web.R.layout.activity_transfer, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static TransferBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable Object component) {
        // Inflates with no parent and no attach, so the caller must add the root view itself.
        return (TransferBinding) ViewDataBinding.inflateInternal(inflater,
                org.welnovel.messenger.web.R.layout.activity_transfer, null, false, component);
    }

    public static TransferBinding bind(@NonNull View view) {
        // Binds an existing view hierarchy of this layout with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TransferBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast works because the library maps activity_transfer to a subclass of this type.
        return (TransferBinding) ViewDataBinding.bind(component, view,
                org.welnovel.messenger.web.R.layout.activity_transfer);
    }

    @Nullable
    public TransferActivity.WalletResources getHandler() {
        return this.handler;
    }

    /**
     * Implemented by the generated subclass. It stores the handler, marks it dirty and requests a
     * rebind.
     */
    public abstract void setHandler(@Nullable TransferActivity.WalletResources handler);

    @Nullable
    public TransferViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Same contract as setHandler, for the view model.
     */
    public abstract void setViewModel(@Nullable TransferViewModel viewModel);
}
