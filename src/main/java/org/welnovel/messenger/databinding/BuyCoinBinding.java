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
 * Binding of activity_buy_coin, the buy-coin page: the buy form (coin list, amount, payer name, address, remark) and the unpaid-order page.
 */
public class BuyCoinBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout buyPage;
    @NonNull
    public final android.widget.LinearLayout orderPage;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView coinListView;
    @NonNull
    public final android.widget.EditText amountInputView;
    @NonNull
    public final android.widget.TextView amountErrorView;
    @NonNull
    public final android.widget.EditText payerNameInputView;
    @NonNull
    public final android.widget.EditText walletAddressView;
    @NonNull
    public final android.widget.TextView remarkView;
    @NonNull
    public final android.widget.LinearLayout unpaidOrderView;
    @NonNull
    public final android.widget.TextView errorView;
    @Nullable
    protected org.welnovel.ui.wallet.BuyCoinFragment2.BuyCoinStyle style;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.BuyCoinViewModel2 viewModel;

    public BuyCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.buyPage = root.findViewById(R.id.buyPage);
        this.orderPage = root.findViewById(R.id.orderPage);
        this.coinListView = root.findViewById(R.id.coinListView);
        this.amountInputView = root.findViewById(R.id.amountInputView);
        this.amountErrorView = root.findViewById(R.id.amountErrorView);
        this.payerNameInputView = root.findViewById(R.id.payerNameInputView);
        this.walletAddressView = root.findViewById(R.id.walletAddressView);
        this.remarkView = root.findViewById(R.id.remarkView);
        this.unpaidOrderView = root.findViewById(R.id.unpaidOrderView);
        this.errorView = root.findViewById(R.id.errorView);
        setRootTag(root);
    }

    public void setStyle(@Nullable org.welnovel.ui.wallet.BuyCoinFragment2.BuyCoinStyle style) {
        this.style = style;
    }

    @Nullable
    public org.welnovel.ui.wallet.BuyCoinFragment2.BuyCoinStyle getStyle() {
        return style;
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.BuyCoinViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.BuyCoinViewModel2 getViewModel() {
        return viewModel;
    }

    @Override
    public boolean hasPendingBindings() {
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
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_buy_coin, root, attachToRoot);
    }

    @NonNull
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_buy_coin, null, false);
    }

    @Nullable
    public static BuyCoinBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
