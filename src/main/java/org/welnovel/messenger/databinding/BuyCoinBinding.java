/*
 * Keeps three views of the buy-coin page in step with a BuyCoinViewModel2: each amount edit is
 * written into the view model, a submit tap calls submitBuy, and the view model's submit text,
 * enabled flag and range prompt are copied back into the views. setViewModel, invalidateAll and
 * any change to an observed field set dirty and request a rebind. executeBindings then clears
 * dirty, re-registers the three observables and applies their current values.
 */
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
 * The amount typed goes to the view model, whose coin's range is the amount's hint; the submit
 * button shows the view model's text, is enabled once the amount (and payer name) pass, and buys.
 */
public class BuyCoinBinding extends ViewDataBinding {

    /** Something bound changed since the views were last set. */
    private boolean dirty = true;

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
    @NonNull
    public final TextView submitButton;

    @Bindable
    protected BuyCoinFragment2.BuyCoinStyle style;
    @Bindable
    protected BuyCoinViewModel2 viewModel;

    public BuyCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observable slots and matches registrations 0 to 2 in executeBindings.
        super(bindingComponent, root, 3);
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
        submitButton = root.findViewById(R.id.submitButton);
        // The last argument runs on each text change. While no view model is set, the typed text
        // is not stored anywhere.
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(amountInputView, null, null, null, () -> {
            if (viewModel != null) {
                viewModel.getAmountInput().set(String.valueOf(amountInputView.getText()));
            }
        });
        // With no view model a tap does nothing.
        submitButton.setOnClickListener(v -> {
            if (viewModel != null) {
                viewModel.submitBuy();
            }
        });
        setRootTag(root);
    }

    /**
     * Only stores the value for getStyle. It neither sets dirty nor requests a rebind, and
     * executeBindings does not read style.
     */
    public void setStyle(@Nullable BuyCoinFragment2.BuyCoinStyle style) {
        this.style = style;
    }

    @Nullable
    public BuyCoinFragment2.BuyCoinStyle getStyle() {
        return style;
    }

    public void setViewModel(@Nullable BuyCoinViewModel2 viewModel) {
        this.viewModel = viewModel;
        dirty = true;
        requestRebind();
    }

    @Nullable
    public BuyCoinViewModel2 getViewModel() {
        return viewModel;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, so no variable can be set through this generic path;
        // setViewModel is the way to set one.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change to a registered observable marks the binding dirty and returns true, which
        // tells the framework to schedule executeBindings.
        return dirty = true;
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Cleared before the views are set, so a change reported during this pass marks the
        // binding dirty again.
        dirty = false;
        BuyCoinViewModel2 vm = viewModel;
        if (vm == null) {
            // With no view model the views keep whatever they last showed.
            return;
        }
        // Registering on each pass points the listeners at the current view model's observables.
        // Every slot number must stay below the count given to the constructor.
        updateRegistration(0, vm.getSubmitText());
        updateRegistration(1, vm.getPayerNameNeeded());
        updateRegistration(2, vm.getRangePrompt());
        submitButton.setText(vm.getSubmitText().get());
        // The button is enabled exactly when the view model's payer-name flag is true.
        submitButton.setEnabled(vm.getPayerNameNeeded().get());
        amountInputView.setHint(vm.getRangePrompt().get());
    }

    @NonNull
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BuyCoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Unlike the view bindings, attachToParent goes straight to DataBindingUtil, so attaching
        // happens inside the inflater instead of through an explicit addView.
        return DataBindingUtil.inflate(inflater, R.layout.activity_buy_coin, parent, attachToParent);
    }

    public static BuyCoinBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
