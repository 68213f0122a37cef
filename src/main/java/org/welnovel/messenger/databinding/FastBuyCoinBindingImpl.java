/*
 * Shows the fast buy page's state on its views and sends three taps back to the view model. The
 * constructor passes the sixteen looked-up views and a slot count of 11 to the superclass. It then
 * wires the confirm button, the pay type row and the EE button to the view model, and each tap
 * does nothing while no view model is set. Setting either variable marks the binding dirty, and so
 * does a change in any observed field. executeBindings then registers the view model's 11
 * observables under ids 0 to 10 and copies their values onto the views, applying theme colours
 * only when a colour model is set.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment;
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM;

/**
 * Binding of fast_buy_coin: the fast buy page's views, looked up by id, showing the view model's
 * observables (the confirm button's text and state, the rate, the pay type's description and
 * balance, the amounts) in the theme colours; the confirm button pays, the pay type row picks the
 * pay type and the EE button buys EE coins.
 */
public class FastBuyCoinBindingImpl extends FastBuyCoinBinding {

    /** Something bound changed since the views were last set. */
    private boolean dirty = true;

    public FastBuyCoinBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 is the number of observable slots the base class keeps; it has to cover the
        // registration ids used in executeBindings, which run from 0 to 10.
        super(bindingComponent, root, 11,
                (TextView) root.findViewById(R.id.btnBuyForPayType),
                (TextView) root.findViewById(R.id.buyCoinTypeLabel),
                (Button) root.findViewById(R.id.confirmButton),
                (RecyclerView) root.findViewById(R.id.payIconList),
                (LinearLayout) root.findViewById(R.id.payTypeRemainCountLayout),
                (TextView) root.findViewById(R.id.questionLabel),
                (TextView) root.findViewById(R.id.questionText),
                (LinearLayout) root.findViewById(R.id.rateAndQuestionContainer),
                (TextView) root.findViewById(R.id.rateLabel),
                (RecyclerView) root.findViewById(R.id.rateTextList),
                (ImageView) root.findViewById(R.id.rightArrow),
                (RecyclerView) root.findViewById(R.id.selectListView),
                (LinearLayout) root.findViewById(R.id.selectTypeLayout),
                (TextView) root.findViewById(R.id.tvPayTypeRemainCount),
                (TextView) root.findViewById(R.id.tvPayTypeRemainHint),
                (TextView) root.findViewById(R.id.tvTypeDes));
        // The view model is read at tap time, not captured here, so a later setBuyCoinViewModel
        // redirects the taps without rewiring the listeners.
        confirmButton.setOnClickListener(v -> {
            if (buyCoinViewModel != null) {
                buyCoinViewModel.onPayClick();
            }
        });
        selectTypeLayout.setOnClickListener(v -> {
            if (buyCoinViewModel != null) {
                buyCoinViewModel.showPayTypePicker();
            }
        });
        btnBuyForPayType.setOnClickListener(v -> {
            if (buyCoinViewModel != null) {
                buyCoinViewModel.startPayment();
            }
        });
        // Tags the root with this binding so it can be found again from the view.
        setRootTag(root);
    }

    @Override
    public void setBuyCoinModel(@Nullable BuyCoinFragment.ThemeColors buyCoinModel) {
        // Nothing inside the colour model is registered, so only replacing it, or another rebind,
        // repaints the colours.
        this.buyCoinModel = buyCoinModel;
        dirty = true;
        requestRebind();
    }

    @Override
    public void setBuyCoinViewModel(@Nullable FastBuyCoinVM buyCoinViewModel) {
        this.buyCoinViewModel = buyCoinViewModel;
        dirty = true;
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change to any of the 11 registered observables counts the same. Returning true makes
        // the base class schedule a rebind, which rewrites every view, not just the one whose
        // value changed.
        return dirty = true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variables can only be set through the typed setters; false tells a generic caller that
        // the id is not handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared first, so a change that arrives during this pass marks the binding dirty again.
        // With no view model the views keep what they showed last, and the observables registered
        // earlier stay registered.
        dirty = false;
        FastBuyCoinVM vm = buyCoinViewModel;
        BuyCoinFragment.ThemeColors colors = buyCoinModel;
        if (vm == null) {
            return;
        }
        // Registering on every pass follows a view model whose observable objects are replaced:
        // updateRegistration drops the listener on the old object under that id and listens to the
        // new one.
        updateRegistration(0, vm.getConfirmText());
        updateRegistration(1, vm.getConfirmEnabled());
        updateRegistration(2, vm.getRateLabel());
        updateRegistration(3, vm.getPayTypeDesc());
        updateRegistration(4, vm.getMultiPay());
        updateRegistration(5, vm.getShowBalance());
        updateRegistration(6, vm.getBalanceLabel());
        updateRegistration(7, vm.getBalanceText());
        updateRegistration(8, vm.getBuyEeLabel());
        updateRegistration(9, vm.isEepay());
        updateRegistration(10, vm.getAmountVisibility());
        confirmButton.setText(vm.getConfirmText().get());
        confirmButton.setEnabled(vm.getConfirmEnabled().get());
        rateLabel.setText(vm.getRateLabel().get());
        tvTypeDes.setText(vm.getPayTypeDesc().get());
        buyCoinTypeLabel.setText(LocaleController.getString("buyCoinPayType", R.string.buyCoinPayType));
        // For example, with multiPay true the arrow is visible; with false, View.GONE removes it
        // so it takes no space in the row.
        rightArrow.setVisibility(vm.getMultiPay().get() ? View.VISIBLE : View.GONE);
        payTypeRemainCountLayout.setVisibility(vm.getShowBalance().get() ? View.VISIBLE : View.GONE);
        tvPayTypeRemainHint.setText(vm.getBalanceLabel().get());
        tvPayTypeRemainCount.setText(vm.getBalanceText().get());
        btnBuyForPayType.setText(vm.getBuyEeLabel().get());
        btnBuyForPayType.setVisibility(vm.isEepay().get() ? View.VISIBLE : View.GONE);
        // The amount list's visibility comes straight from the view model as a View visibility
        // constant, unlike the boolean-driven views above.
        selectListView.setVisibility(vm.getAmountVisibility().get());
        // Without a colour model, the button keeps its previous background and text colour, and
        // the question text is not set.
        if (colors != null) {
            confirmButton.setBackground(colors.getCheckedButtonBg());
            confirmButton.setTextColor(colors.getButtonTextColors());
            // The EE variant of the question text follows the same isEepay flag that shows the EE
            // button.
            questionText.setText(vm.isEepay().get() ? colors.getQuestionTextWithEE() : colors.getQuestionText());
        }
    }
}
