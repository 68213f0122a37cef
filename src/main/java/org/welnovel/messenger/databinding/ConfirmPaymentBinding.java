/*
 * Binds the buy-coin payment confirmation to its view model by hand. The constructor finds every
 * view by id, and setViewModel wires the buttons and subscribes one callback to five observable
 * fields of the model. Each change reruns bindOrder, which copies the time left, the amounts and
 * the order's seller and payer data into the texts. Subscriptions follow the root's window
 * attachment: they are added on attach and removed on detach, so a detached page gets no updates
 * and is refreshed when it is attached again. setStyle separately applies colours, texts and
 * backgrounds from a PaymentStyle.
 */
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
import org.welnovel.messenger.BuyCoinManager;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.ConfirmPaymentFragment;
import org.welnovel.ui.wallet.viewModel.ConfirmPaymentBuyCoinViewModel;

/**
 * Binding of the buy-coin payment confirmation (a page that scrolls): whom to pay, by bank card (F: the seller's name, bank
 * and account) or another pay type (H: name and account), each with a copy button, and the payer of a
 * transfer order (I).
 * It is made by DataBindingUtil for the layout activity_confirm_payment_buy_coin (root tag "layout/activity_confirm_payment_buy_coin_0").
 */
public class ConfirmPaymentBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout F;
    @NonNull
    public final LinearLayout H;
    @NonNull
    public final LinearLayout I;
    @NonNull
    public final android.widget.TextView remainTimeView;
    @NonNull
    public final android.widget.TextView amountView;
    @NonNull
    public final android.widget.TextView priceView;
    @NonNull
    public final android.widget.TextView coinCountView;
    @NonNull
    public final android.widget.TextView confirmButton;
    @NonNull
    public final android.widget.TextView cancelButton;
    public final android.widget.TextView sellerNameView, sellerBankView, sellerAccountView, copyNameButton, copyBankButton, copyAccountButton;
    public final android.widget.TextView payeeNameView, payeeAccountView, copyPayeeNameButton, copyPayeeAccountButton, payerNameView;

    @Bindable
    protected ConfirmPaymentBuyCoinViewModel viewModel;
    @Bindable
    protected ConfirmPaymentFragment.PaymentStyle style;

    /**
     * boundFields and boundCallback are set together by setViewModel and cleared together when the
     * model changes; listenFields does nothing while either is null.
     */
    private androidx.databinding.Observable[] boundFields;
    private androidx.databinding.Observable.OnPropertyChangedCallback boundCallback;

    public ConfirmPaymentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields are declared because observation is managed here through boundFields,
        // not by ViewDataBinding's own field tracking.
        super(bindingComponent, root, 0);
        F = root.findViewById(R.id.F);
        H = root.findViewById(R.id.H);
        I = root.findViewById(R.id.I);
        remainTimeView = root.findViewById(R.id.remainTimeView);
        amountView = root.findViewById(R.id.amountView);
        priceView = root.findViewById(R.id.priceView);
        coinCountView = root.findViewById(R.id.coinCountView);
        confirmButton = root.findViewById(R.id.confirmButton);
        cancelButton = root.findViewById(R.id.cancelButton);
        sellerNameView = root.findViewById(R.id.sellerNameView);
        sellerBankView = root.findViewById(R.id.sellerBankView);
        sellerAccountView = root.findViewById(R.id.sellerAccountView);
        copyNameButton = root.findViewById(R.id.copyNameButton);
        copyBankButton = root.findViewById(R.id.copyBankButton);
        copyAccountButton = root.findViewById(R.id.copyAccountButton);
        payeeNameView = root.findViewById(R.id.payeeNameView);
        payeeAccountView = root.findViewById(R.id.payeeAccountView);
        copyPayeeNameButton = root.findViewById(R.id.copyPayeeNameButton);
        copyPayeeAccountButton = root.findViewById(R.id.copyPayeeAccountButton);
        payerNameView = root.findViewById(R.id.payerNameView);
        // Attaching subscribes and then calls bindOrder, so changes made while detached are shown.
        // Detaching unsubscribes, so the model stops calling into views that are off screen.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listenFields(true);
                bindOrder();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                listenFields(false);
            }
        });
        // Tags root with this binding so DataBindingUtil can find it from the view.
        setRootTag(root);
    }

    /**
     * Adds or removes the one shared callback on every bound field. For example, on the first
     * setViewModel both arrays are still null, and the call returns without effect.
     */
    private void listenFields(boolean listen) {
        if (boundFields == null || boundCallback == null) {
            return;
        }
        for (androidx.databinding.Observable field : boundFields) {
            if (listen) {
                field.addOnPropertyChangedCallback(boundCallback);
            } else {
                field.removeOnPropertyChangedCallback(boundCallback);
            }
        }
    }

    public void setViewModel(@Nullable ConfirmPaymentBuyCoinViewModel viewModel) {
        // The old model's fields are unsubscribed before the references are dropped; otherwise
        // they would keep the callback and keep rewriting these views after the model changes.
        listenFields(false);
        boundFields = null;
        boundCallback = null;
        this.viewModel = viewModel;
        // A null model leaves the previous click listeners and texts in place; only the
        // subscriptions are gone.
        if (viewModel == null) {
            return;
        }
        // The order's texts and the time left follow the view model; the buttons confirm the
        // payment or cancel the order through it.
        androidx.databinding.Observable.OnPropertyChangedCallback rebind = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                bindOrder();
            }
        };
        // These are the five observables watched. A change to any of them rebuilds all texts,
        // since bindOrder reads every one.
        androidx.databinding.Observable[] fields = {viewModel.getRemainTime(), viewModel.getAmountText(), viewModel.getPriceText(), viewModel.getCoinCountText(), viewModel.getOrderData()};
        boundFields = fields;
        boundCallback = rebind;
        // A non-null window token means the root is already attached, so the attach listener will
        // not fire for this model and subscribing must happen now. Otherwise the subscription
        // happens on a later attach.
        if (getRoot().getWindowToken() != null) {
            listenFields(true);
        }
        confirmButton.setOnClickListener(v -> viewModel.onPaymentConfirmClicked());
        cancelButton.setOnClickListener(v -> viewModel.onCancelTradingClicked());
        // Copy codes: both name buttons pass 1, the bank button passes 2, and both account buttons
        // pass 3, so the seller and payee layouts share the same copy actions.
        copyNameButton.setOnClickListener(v -> viewModel.copyToClipboard(1));
        copyPayeeNameButton.setOnClickListener(v -> viewModel.copyToClipboard(1));
        copyBankButton.setOnClickListener(v -> viewModel.copyToClipboard(2));
        copyAccountButton.setOnClickListener(v -> viewModel.copyToClipboard(3));
        copyPayeeAccountButton.setOnClickListener(v -> viewModel.copyToClipboard(3));
        // Fills the texts right away instead of waiting for the first change notification.
        bindOrder();
    }

    /**
     * Does nothing until a model is set, which lets the attach listener call it before
     * setViewModel.
     */
    private void bindOrder() {
        ConfirmPaymentBuyCoinViewModel model = viewModel;
        if (model == null) {
            return;
        }
        remainTimeView.setText(model.getRemainTime().get());
        amountView.setText(model.getAmountText().get());
        priceView.setText(model.getPriceText().get());
        coinCountView.setText(model.getCoinCountText().get());
        // Without order data, the seller, payee and payer texts keep whatever they showed before.
        // The seller name and the account each fill two views, one per payment layout.
        BuyCoinManager.OrderDetailRequestResponse order = model.getOrderData().get();
        if (order != null) {
            sellerNameView.setText(order.getSellerName());
            payeeNameView.setText(order.getSellerName());
            sellerBankView.setText(order.getSellerBank());
            sellerAccountView.setText(order.getSellerAccount());
            payeeAccountView.setText(order.getSellerAccount());
            payerNameView.setText(order.getPayerName());
        }
    }

    @Nullable
    public ConfirmPaymentBuyCoinViewModel getViewModel() {
        return viewModel;
    }

    public void setStyle(@Nullable ConfirmPaymentFragment.PaymentStyle style) {
        this.style = style;
        // A null style changes nothing on screen but still clears the stored style returned by
        // getStyle.
        if (style != null) {
            getRoot().setBackgroundColor(style.getPageColor());
            confirmButton.setText(style.getPaymentCompletedText());
            cancelButton.setText(style.getCancelOrderText());
            remainTimeView.setTextColor(style.getCountDownColor());
            F.setBackgroundColor(style.getCardColor());
            H.setBackgroundColor(style.getCardColor());
            I.setBackgroundColor(style.getCardColor());
            for (android.widget.TextView copy : new android.widget.TextView[]{copyNameButton, copyBankButton, copyAccountButton, copyPayeeNameButton, copyPayeeAccountButton}) {
                copy.setText(style.getCopyText());
                // Each copy button gets its own drawable from the shared constant state, since one
                // Drawable instance cannot be the background of several views without sharing
                // bounds and state.
                copy.setBackground(style.getBorderDrawable().getConstantState().newDrawable());
            }
        }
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

    /**
     * Texts are written directly by bindOrder and setStyle, so there is never pending work, and
     * the generic variable and field-change hooks accept nothing.
     */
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
        // DataBindingUtil builds the binding for this layout and, when attachToParent is true,
        // adds the root to parent.
        return DataBindingUtil.inflate(inflater, R.layout.activity_confirm_payment_buy_coin, parent, attachToParent);
    }

    /**
     * Returns the binding for an existing view of this layout, reusing one already tagged on it.
     */
    public static ConfirmPaymentBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
