package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.ConfirmPaymentFragment;
import org.welnovel.ui.wallet.viewModel.ConfirmPaymentBuyCoinViewModel;

/**
 * Binding of the buy-coin payment confirmation: the pay-type rows (F, H) and the transfer row (I).
 * It is made by DataBindingUtil for the layout activity_confirm_payment_buy_coin (root tag "layout/activity_confirm_payment_buy_coin_0").
 */
public class ConfirmPaymentBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout F;
    @NonNull
    public final LinearLayout H;
    @NonNull
    public final LinearLayout I;

    @Bindable
    protected ConfirmPaymentBuyCoinViewModel viewModel;
    @Bindable
    protected ConfirmPaymentFragment.PaymentStyle style;

    public ConfirmPaymentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        F = root.findViewById(R.id.F);
        H = root.findViewById(R.id.H);
        I = root.findViewById(R.id.I);
        setRootTag(root);
    }

    public void setViewModel(@Nullable ConfirmPaymentBuyCoinViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public ConfirmPaymentBuyCoinViewModel getViewModel() {
        return viewModel;
    }

    public void setStyle(@Nullable ConfirmPaymentFragment.PaymentStyle style) {
        this.style = style;
    }

    @Nullable
    public ConfirmPaymentFragment.PaymentStyle getStyle() {
        return style;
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
    public static ConfirmPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_confirm_payment_buy_coin, parent, attachToParent);
    }

    public static ConfirmPaymentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
