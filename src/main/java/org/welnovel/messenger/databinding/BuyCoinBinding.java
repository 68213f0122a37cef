package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment2;
import org.welnovel.ui.wallet.viewModel.BuyCoinViewModel2;

/**
 * Binding of the buy-coin page: the order and buy pages, the inputs, the coin list.
 * It is made by DataBindingUtil for the layout activity_buy_coin (root tag "layout/activity_buy_coin_0").
 */
public class BuyCoinBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout buyPage;
    @NonNull
    public final RecyclerView coinListView;
    @NonNull
    public final EditText amountInputView;
    @NonNull
    public final TextView amountErrorView;
    @NonNull
    public final EditText payerNameInputView;
    @NonNull
    public final EditText walletAddressView;
    @NonNull
    public final TextView remarkView;
    @NonNull
    public final LinearLayout orderPage;
    @NonNull
    public final LinearLayout unpaidOrderView;
    @NonNull
    public final TextView errorView;

    @Bindable
    protected BuyCoinFragment2.BuyCoinStyle style;
    @Bindable
    protected BuyCoinViewModel2 viewModel;

    public BuyCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        buyPage = root.findViewById(R.id.buyPage);
        coinListView = root.findViewById(R.id.coinListView);
        amountInputView = root.findViewById(R.id.amountInputView);
        amountErrorView = root.findViewById(R.id.amountErrorView);
        payerNameInputView = root.findViewById(R.id.payerNameInputView);
        walletAddressView = root.findViewById(R.id.walletAddressView);
        remarkView = root.findViewById(R.id.remarkView);
        orderPage = root.findViewById(R.id.orderPage);
        unpaidOrderView = root.findViewById(R.id.unpaidOrderView);
        errorView = root.findViewById(R.id.errorView);
        setRootTag(root);
    }

    public void setStyle(@Nullable BuyCoinFragment2.BuyCoinStyle style) {
        this.style = style;
    }

    @Nullable
    public BuyCoinFragment2.BuyCoinStyle getStyle() {
        return style;
    }

    public void setViewModel(@Nullable BuyCoinViewModel2 viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public BuyCoinViewModel2 getViewModel() {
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
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_buy_coin, parent, attachToParent);
    }

    public static BuyCoinBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
