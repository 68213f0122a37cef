/*
 * Binds the asset detail page to its view model and theme resources in hand-written code, not
 * through generated binding expressions. The constructor finds every view once. setThemeResources
 * sets the background and the button labels. setViewModel subscribes one shared callback to each
 * view-model observable and wires up the button clicks. Both setters end in bindViewModel, which
 * copies the current values into the views. The framework hooks below all do nothing, so views
 * change only through these setters and that callback.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.AssetDetailActivity;
import org.welnovel.ui.wallet.viewModel.AssetDetailViewModel;

/**
 * Binding of the asset detail page: its theme resources and view model.
 * It is made by DataBindingUtil for the layout activity_asset_detail (root tag "layout/activity_asset_detail_0").
 */
public class ActivityAssetDetailBinding extends ViewDataBinding {

    /**
     * These views are looked up once by id in the constructor and never looked up again.
     */
    @NonNull
    public final android.widget.TextView symbolView;
    @NonNull
    public final android.widget.TextView balanceView;
    @NonNull
    public final android.widget.TextView convertedView;
    @NonNull
    public final android.widget.TextView priceView;
    @NonNull
    public final android.widget.TextView changeView;
    @NonNull
    public final android.widget.TextView tipsView;
    @NonNull
    public final android.widget.TextView buyButton;
    @NonNull
    public final android.widget.TextView depositButton;
    @NonNull
    public final android.widget.TextView withdrawButton;
    @NonNull
    public final android.widget.TextView transferButton;
    @NonNull
    public final android.widget.TextView exchangeButton;


    /**
     * bindViewModel reads this to colour the change text; while it is null, the colour is left as
     * it is.
     */
    @Bindable
    protected AssetDetailActivity.ThemeResources themeResources;
    /**
     * Every redraw goes through this model; the field is null until setViewModel is given a
     * non-null model.
     */
    @Bindable
    protected AssetDetailViewModel viewModel;

    /**
     * The 0 tells the base class that it tracks no observable fields; this class does its own
     * change tracking.
     */
    public ActivityAssetDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        symbolView = root.findViewById(R.id.symbolView);
        balanceView = root.findViewById(R.id.balanceView);
        convertedView = root.findViewById(R.id.convertedView);
        priceView = root.findViewById(R.id.priceView);
        changeView = root.findViewById(R.id.changeView);
        tipsView = root.findViewById(R.id.tipsView);
        buyButton = root.findViewById(R.id.buyButton);
        depositButton = root.findViewById(R.id.depositButton);
        withdrawButton = root.findViewById(R.id.withdrawButton);
        transferButton = root.findViewById(R.id.transferButton);
        exchangeButton = root.findViewById(R.id.exchangeButton);
        // Tags the root so DataBindingUtil can find this binding from the view later.
        setRootTag(root);
    }

    /**
     * A null value is stored, but the background and texts set earlier stay as they are.
     */
    public void setThemeResources(@Nullable AssetDetailActivity.ThemeResources themeResources) {
        this.themeResources = themeResources;
        if (themeResources != null) {
            getRoot().setBackgroundColor(themeResources.getWalletBgColor());
            depositButton.setText(themeResources.getDepositText());
            withdrawButton.setText(themeResources.getWithdrawText());
            transferButton.setText(themeResources.getTransferText());
            exchangeButton.setText(themeResources.getAssetConversionText());
            buyButton.setText(themeResources.getOtcText());
        }
        // Redraws so that the change colour follows the new theme straight away.
        bindViewModel();
    }

    @Nullable
    public AssetDetailActivity.ThemeResources getThemeResources() {
        return themeResources;
    }

    /**
     * A null model returns at once, leaving the views as last drawn and the earlier click
     * listeners in place.
     */
    public void setViewModel(@Nullable AssetDetailViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel == null) {
            return;
        }
        // Every observable of the view model is shown now and again whenever it changes.
        androidx.databinding.Observable.OnPropertyChangedCallback rebind = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                bindViewModel();
            }
        };
        // One callback watches all twelve observables, so a change in any of them redraws every
        // view.
        androidx.databinding.Observable[] fields = {viewModel.getSymbolText(), viewModel.getBalanceText(), viewModel.getConvertedText(),
                viewModel.getPriceText(), viewModel.getChangeText(), viewModel.getPositiveChange(), viewModel.getAssetTipsText(),
                viewModel.getTipsVisibility(), viewModel.getBuyState(), viewModel.getTransferState(), viewModel.getExchangeState(), viewModel.getTradeState()};
        for (androidx.databinding.Observable field : fields) {
            field.addOnPropertyChangedCallback(rebind);
        }
        // Each button calls into the current view model when tapped; the lambdas capture this
        // model, not the field.
        buyButton.setOnClickListener(v -> viewModel.openBuyCoins());
        // openTransactions opens the deposit (charge) page, openDeposit the transfer page.
        depositButton.setOnClickListener(v -> viewModel.openTransactions());
        withdrawButton.setOnClickListener(v -> viewModel.openWithdraw());
        transferButton.setOnClickListener(v -> viewModel.openDeposit());
        exchangeButton.setOnClickListener(v -> viewModel.openExchangeOrMaintenance());
        // Draws once now, so the views show the model's values before any observable changes.
        bindViewModel();
    }

    private void bindViewModel() {
        // Copies the field into a local so that the null check and all the reads below use the
        // same model.
        AssetDetailViewModel model = viewModel;
        if (model == null) {
            return;
        }
        symbolView.setText(model.getSymbolText().get());
        balanceView.setText(model.getBalanceText().get());
        convertedView.setText(model.getConvertedText().get());
        priceView.setText(model.getPriceText().get());
        changeView.setText(model.getChangeText().get());
        tipsView.setText(model.getAssetTipsText().get());
        Integer tipsVisibility = model.getTipsVisibility().get();
        // A null visibility hides the tips view, using GONE rather than the layout's default.
        tipsView.setVisibility(tipsVisibility != null ? tipsVisibility : View.GONE);
        if (themeResources != null) {
            // Example: when getPositiveChange gives true, the text takes getChangeColor; when it
            // gives false, it takes getOppositeChangeColor.
            changeView.setTextColor(model.getPositiveChange().get() ? themeResources.getChangeColor() : themeResources.getOppositeChangeColor());
        }
        applyState(buyButton, model.getBuyState().get());
        // The deposit, withdraw and transfer buttons all follow the transfer state; the buy and
        // exchange buttons each have their own state.
        applyState(depositButton, model.getTransferState().get());
        applyState(withdrawButton, model.getTransferState().get());
        applyState(transferButton, model.getTransferState().get());
        applyState(exchangeButton, model.getExchangeState().get());
    }

    /**
     * A null or HIDE state removes the button with GONE. Only ENABLE makes it tappable; any other
     * state shows the button but disables it.
     */
    private static void applyState(View button, AssetDetailViewModel.ButtonState state) {
        button.setVisibility(state == null || state == AssetDetailViewModel.ButtonState.HIDE ? View.GONE : View.VISIBLE);
        button.setEnabled(state == AssetDetailViewModel.ButtonState.ENABLE);
    }

    @Nullable
    public AssetDetailViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Variables set by id are refused; callers have to use the typed setters above.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Always reports nothing pending, so executePendingBindings has no work to do for this
     * binding.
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

    /**
     * Inflates with no parent, so the root is returned detached.
     */
    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil chooses the binding class for this layout and returns the instance it
        // creates.
        return DataBindingUtil.inflate(inflater, R.layout.activity_asset_detail, parent, attachToParent);
    }

    /**
     * Returns the binding for a view inflated from activity_asset_detail, through DataBindingUtil.
     */
    public static ActivityAssetDetailBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
