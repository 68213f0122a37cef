/*
 * Abstract data binding for one quote row: it holds the row's five text views and three bindable
 * variables. The setters are abstract, so a concrete subclass decides how each value is stored and
 * shown; the getters only read the protected fields, which stay null until something writes them.
 * inflate and bind go through DataBindingUtil, which builds the concrete binding for
 * R.layout.quotes_item rather than this abstract type.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.QuoteListFragment;
import org.welnovel.ui.wallet.adapter.QuoteItemViewModel;
import org.welnovel.ui.wallet.viewModel.QuotesViewModel;

/**
 * Base of the binding of quotes_item (QuoteInfoBinding binds it): one quote row's five text views
 * and the row's three variables.
 */
public abstract class QuotesItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView amountView;
    @NonNull
    public final TextView curPriceView;
    @NonNull
    public final TextView gainView;
    @NonNull
    public final TextView pairView;
    @NonNull
    public final TextView priceView;
    @Bindable
    protected QuoteListFragment.QuoteIndicators mProfile;
    @Bindable
    protected QuoteItemViewModel mQuoteViewModel;
    @Bindable
    protected QuotesViewModel mViewModel;

    /**
     * The views arrive already found by the subclass, in a different order from the fields: gain,
     * pair, current price, price, amount. A caller that swaps two of them binds the wrong view to
     * a field with no compile error, since all five are TextViews.
     */
    protected QuotesItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView gainView,
                                TextView pairView, TextView curPriceView, TextView priceView, TextView amountView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gainView = gainView;
        this.pairView = pairView;
        this.curPriceView = curPriceView;
        this.priceView = priceView;
        this.amountView = amountView;
    }

    public abstract void setProfile(@Nullable QuoteListFragment.QuoteIndicators profile);

    @Nullable
    public QuoteListFragment.QuoteIndicators getProfile() {
        return mProfile;
    }

    public abstract void setQuoteViewModel(@Nullable QuoteItemViewModel quoteViewModel);

    @Nullable
    public QuoteItemViewModel getQuoteViewModel() {
        return mQuoteViewModel;
    }

    public abstract void setViewModel(@Nullable QuotesViewModel viewModel);

    @Nullable
    public QuotesViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * DataBindingUtil creates the concrete binding for quotes_item and returns it typed as this
     * abstract class; with attachToRoot true the row is added to root.
     */
    @NonNull
    public static QuotesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.quotes_item, root, attachToRoot);
    }

    @Nullable
    public static QuotesItemBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
