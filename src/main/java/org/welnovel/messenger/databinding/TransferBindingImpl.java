/*
 * Hand-written binding for the transfer page that wires the views to the TransferViewModel
 * directly instead of through generated expressions. setViewModel installs a text watcher and
 * click listeners, then builds one refresh that rewrites the to label, address row, coin name,
 * balance, error and button state from the model, and registers it on seven observables. An
 * attach-state listener removes those callbacks when the root leaves the window and adds them
 * back, followed by one forced refresh, when it returns. boundViewModel, boundCallback and
 * callbacksAdded are shared between these paths so the callback is never registered twice.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.TransferActivity;
import org.welnovel.ui.wallet.viewModel.TransferViewModel;

/**
 * Binding of activity_transfer: the transfer page's views, looked up by id: the amount, the
 * accounts the coins move between (the one they go to picked by a tap) and, for the exchange
 * account, the address they go to.
 */
public class TransferBindingImpl extends TransferBinding {

    /**
     * The model and callback currently wired, kept so that detach, re-attach and the next
     * setViewModel act on exactly the same observables and callback.
     */
    @Nullable
    private TransferViewModel boundViewModel;
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback boundCallback;
    /**
     * True while boundCallback is registered on all seven observables; it guards against adding
     * the same callback twice.
     */
    private boolean callbacksAdded;

    public TransferBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (EditText) root.findViewById(R.id.amountInput),
                (ImageView) root.findViewById(R.id.dotFrom),
                (ImageView) root.findViewById(R.id.dotTo),
                (TextView) root.findViewById(R.id.from),
                (ImageView) root.findViewById(R.id.ivAddressMore),
                (TextView) root.findViewById(R.id.to),
                (TextView) root.findViewById(R.id.tvAddressTitle),
                (TextView) root.findViewById(R.id.tvAddressValue),
                (TextView) root.findViewById(R.id.tvAddressValue2),
                (TextView) root.findViewById(R.id.tvTips1),
                (TextView) root.findViewById(R.id.tvTips2));
        setRootTag(root);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Acts only after a detach has cleared callbacksAdded; the first attach after
                // setViewModel finds it already true and does nothing.
                if (boundViewModel != null && boundCallback != null && !callbacksAdded) {
                    for (androidx.databinding.Observable o : observed(boundViewModel)) {
                        o.addOnPropertyChangedCallback(boundCallback);
                    }
                    callbacksAdded = true;
                    // Refreshes once with a null sender and id 0, because values may have changed
                    // while detached with no callback listening; the refresh ignores both
                    // arguments.
                    boundCallback.onPropertyChanged(null, 0);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeCallbacks();
            }
        });
    }

    /**
     * The same seven observables that setViewModel registers on one by one. An observable added in
     * one place but not the other would stay registered after a detach or miss re-registration.
     */
    private androidx.databinding.Observable[] observed(TransferViewModel vm) {
        return new androidx.databinding.Observable[] {vm.getAccountType(), vm.getCurrentWalletAddressString(),
                vm.getCoin(), vm.getBalance(), vm.getErrorMessage(), vm.getShowError(), vm.getSendEnabled()};
    }

    private void removeCallbacks() {
        if (boundViewModel != null && boundCallback != null && callbacksAdded) {
            for (androidx.databinding.Observable o : observed(boundViewModel)) {
                o.removeOnPropertyChangedCallback(boundCallback);
            }
        }
        // Cleared even when nothing was registered, so a later attach with a model bound will add
        // the callbacks.
        callbacksAdded = false;
    }

    @Override
    public void setHandler(@Nullable TransferActivity.WalletResources handler) {
        // Sets the transfer button's text from the handler at once; a null handler is stored but
        // leaves the current text in place.
        this.handler = handler;
        if (handler != null) {
            ((TextView) getRoot().findViewById(R.id.transferButton)).setText(handler.getTransferFullText());
        }
    }

    @Override
    public void setViewModel(@Nullable TransferViewModel viewModel) {
        this.viewModel = viewModel;
        // Unregisters from the previous model before replacing it, so that model's changes stop
        // rewriting this page; both bound fields are cleared before the null check, so
        // setViewModel(null) leaves nothing registered.
        removeCallbacks();
        boundViewModel = null;
        boundCallback = null;
        if (viewModel == null) {
            return;
        }
        // The amount typed goes to viewModel.amountInput; the transfer button asks for the pay password.
        androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(amountInput, null, null, null,
                () -> viewModel.getAmountInput().set(String.valueOf(amountInput.getText())));
        getRoot().findViewById(R.id.transferButton).setOnClickListener(v -> viewModel.showPasswordDialog());
        // The account the coins go to (tapping it picks the other one), for the exchange account
        // the address the lookup found (tapping it lists the wallet's addresses), and the coin.
        TransferActivity.WalletResources res = TransferActivity.Companion.getHolder();
        // Set once here rather than in the refresh below, so this text does not follow later model
        // changes.
        from.setText(res.getFromText() + " " + res.getWalletAccountText());
        // The coin the amount is in (its row picks another), its balance and the amount's error;
        // the transfer button goes only while viewModel.sendEnabled allows the amount.
        TextView coinName = getRoot().findViewById(R.id.tvCoinName);
        TextView balance = getRoot().findViewById(R.id.tvBalance);
        TextView error = getRoot().findViewById(R.id.tvError);
        coinName.setTextColor(res.getCoinTextColor());
        error.setTextColor(res.getWithdrawErrorColor());
        error.setBackgroundColor(res.getWithdrawErrorBgColor());
        // Each change to any of the seven observables reruns the whole refresh rather than only
        // the view that changed. For example, with accountType equal to MODE_ALT the to label uses
        // getPocAccountText and the address title, value and arrow become VISIBLE; any other value
        // uses getOtcAccountText and makes all three GONE.
        Runnable account = () -> {
            boolean exchange = viewModel.getAccountType().get() == TransferViewModel.MODE_ALT;
            to.setText(res.getToText() + " " + (exchange ? res.getPocAccountText() : res.getOtcAccountText()));
            tvAddressTitle.setText(res.getChooseAddressText());
            int shown = exchange ? android.view.View.VISIBLE : android.view.View.GONE;
            tvAddressTitle.setVisibility(shown);
            tvAddressValue.setVisibility(shown);
            ivAddressMore.setVisibility(shown);
            tvAddressValue.setText(viewModel.getCurrentWalletAddressString().get());
            // getCoin().get() must be non-null whenever the refresh runs, since getCoinName is
            // called on it directly here and in the balance line.
            coinName.setText(viewModel.getCoin().get().getCoinName());
            balance.setText(res.getAvailableText() + " " + viewModel.getBalance().get() + " " + viewModel.getCoin().get().getCoinName());
            error.setText(viewModel.getErrorMessage().get());
            error.setVisibility(viewModel.getShowError().get() ? android.view.View.VISIBLE : android.view.View.GONE);
            getRoot().findViewById(R.id.transferButton).setEnabled(viewModel.getSendEnabled().get());
        };
        // Runs once at once so the page shows the model's values before any change arrives.
        account.run();
        androidx.databinding.Observable.OnPropertyChangedCallback changed = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                account.run();
            }
        };
        // One callback object on all seven observables; the same object is what removeCallbacks
        // later removes.
        viewModel.getAccountType().addOnPropertyChangedCallback(changed);
        viewModel.getCurrentWalletAddressString().addOnPropertyChangedCallback(changed);
        viewModel.getCoin().addOnPropertyChangedCallback(changed);
        viewModel.getBalance().addOnPropertyChangedCallback(changed);
        viewModel.getErrorMessage().addOnPropertyChangedCallback(changed);
        viewModel.getShowError().addOnPropertyChangedCallback(changed);
        viewModel.getSendEnabled().addOnPropertyChangedCallback(changed);
        // Recorded only after all seven registrations, so callbacksAdded is true and the first
        // attach will not register again.
        boundViewModel = viewModel;
        boundCallback = changed;
        callbacksAdded = true;
        // Opens the coin picker; tapping the to account or the address value or arrow calls the
        // account picker or the address list in the lines that follow.
        getRoot().findViewById(R.id.coinRow).setOnClickListener(v -> viewModel.showCoinPicker());
        to.setOnClickListener(v -> viewModel.showAccountPicker());
        tvAddressValue.setOnClickListener(v -> viewModel.openWalletAddressList());
        ivAddressMore.setOnClickListener(v -> viewModel.openWalletAddressList());
    }

    /**
     * No generated expressions exist here, so nothing is ever pending and the framework hooks
     * below do nothing; every view update goes through the callback set up in setViewModel.
     */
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

    /**
     * Returns false for each variable id, so the model can only be bound through the typed
     * setViewModel and setHandler.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
