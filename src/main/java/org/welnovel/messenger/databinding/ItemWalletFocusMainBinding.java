/*
 * Shows one watched coin from a CoinQuoteViewModel and opens its detail through a
 * WalletMainViewModel. The views are set directly rather than by the data-binding pass, so
 * executeBindings and invalidateAll do nothing. setQuote subscribes one callback to the quote's
 * coin, price, change and direction holders and redraws through showQuote at once and on each
 * change. The profile and view model setters only store their values. Every quote change must go
 * through setQuote, so that the old quote's subscriptions are removed before new ones are added.
 */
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
 * Binding of item_wallet_focus_main, one watched coin of the wallet page: its name, price and change
 * follow the quote; a tap opens the coin's detail.
 */
public class ItemWalletFocusMainBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView focusCoin;
    @NonNull
    public final android.widget.TextView focusPrice;
    @NonNull
    public final android.widget.TextView focusChange;
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    @Nullable
    protected org.welnovel.ui.main.DigitalWalletView.WalletResources profile;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.WalletMainViewModel viewModel;
    @Nullable
    protected org.welnovel.ui.wallet.viewModel.CoinQuoteViewModel quote;

    public ItemWalletFocusMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        focusCoin = root.findViewById(R.id.focusCoin);
        focusPrice = root.findViewById(R.id.focusPrice);
        focusChange = root.findViewById(R.id.focusChange);
        // Opens the detail only when the view model, the quote and its detail are all set; the
        // values are read at tap time.
        root.setOnClickListener(v -> {
            if (viewModel != null && quote != null && quote.getDetail() != null) {
                viewModel.openCoinDetail(quote.getDetail());
            }
        });
        setRootTag(root);
    }

    public void setProfile(@Nullable org.welnovel.ui.main.DigitalWalletView.WalletResources profile) {
        this.profile = profile;
    }

    @Nullable
    public org.welnovel.ui.main.DigitalWalletView.WalletResources getProfile() {
        return profile;
    }

    public void setViewModel(@Nullable org.welnovel.ui.wallet.viewModel.WalletMainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.WalletMainViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The single callback attached to the current quote's four watched holders; it is kept so that
     * setQuote can detach exactly this callback later.
     */
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback rebind;

    public void setQuote(@Nullable org.welnovel.ui.wallet.viewModel.CoinQuoteViewModel quote) {
        // Detaches the old callback from all four holders before the quote is replaced, so a row
        // reused for another coin stops redrawing from the old quote.
        if (this.quote != null && rebind != null) {
            this.quote.getCoin().removeOnPropertyChangedCallback(rebind);
            this.quote.getPrice().removeOnPropertyChangedCallback(rebind);
            this.quote.getTrendsPercent().removeOnPropertyChangedCallback(rebind);
            this.quote.getRising().removeOnPropertyChangedCallback(rebind);
            rebind = null;
        }
        this.quote = quote;
        // With null, the views keep the last quote's text; only the subscription is dropped.
        if (quote == null) {
            return;
        }
        // A change to any one of the four holders redraws all three views, not only the one
        // affected.
        rebind = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                showQuote();
            }
        };
        quote.getCoin().addOnPropertyChangedCallback(rebind);
        quote.getPrice().addOnPropertyChangedCallback(rebind);
        quote.getTrendsPercent().addOnPropertyChangedCallback(rebind);
        quote.getRising().addOnPropertyChangedCallback(rebind);
        showQuote();
    }

    /** The coin, its price in the currency's symbol and the change, coloured up or down. */
    private void showQuote() {
        // quote is non-null here: the method is called only from setQuote after its null return
        // and from the callback, which exists only while a quote is set.
        focusCoin.setText(quote.getCoin().get());
        // Symbol and price are joined with no separator; for example, symbol "$" and price "12.5"
        // give "$12.5". The symbol is read but not watched, so a change to it shows only with the
        // next watched change.
        focusPrice.setText(quote.getSymbol().get() + quote.getPrice().get());
        boolean rising = quote.getRising().get();
        // The sign comes from the rising flag, not from the percent text: rising false with
        // percent "2.1" gives "-2.1%".
        focusChange.setText((rising ? "+" : "-") + quote.getTrendsPercent().get() + "%");
        // Both colours are read on each redraw but are not watched themselves.
        focusChange.setTextColor(rising ? quote.getUpColor().get() : quote.getDownColor().get());
    }

    @Nullable
    public org.welnovel.ui.wallet.viewModel.CoinQuoteViewModel getQuote() {
        return quote;
    }

    @Override
    public boolean hasPendingBindings() {
        // The views are set by setQuote, so there is never a pending pass; invalidateAll and
        // executeBindings have nothing to do.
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
    public static ItemWalletFocusMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_wallet_focus_main, root, attachToRoot);
    }

    @NonNull
    public static ItemWalletFocusMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach, so the caller places the root itself.
        return DataBindingUtil.inflate(inflater, R.layout.item_wallet_focus_main, null, false);
    }

    @Nullable
    public static ItemWalletFocusMainBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
