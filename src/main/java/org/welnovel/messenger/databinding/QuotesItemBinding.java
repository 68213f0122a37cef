package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.QuoteListFragment;
import org.welnovel.ui.wallet.adapter.QuoteItemViewModel;
import org.welnovel.ui.wallet.viewModel.QuotesViewModel;

/**
 * Base of quotes_item's binding (QuoteInfoBinding): one quote row's texts and its variables, the
 * trend indicators, the row's quote and the list's view model.
 */
public abstract class QuotesItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView gainView;
    @NonNull
    public final TextView pairView;
    @NonNull
    public final TextView curPriceView;
    @NonNull
    public final TextView priceView;
    @NonNull
    public final TextView amountView;

    @Bindable
    protected QuoteListFragment.QuoteIndicators mProfile;
    @Bindable
    protected QuoteItemViewModel mQuoteViewModel;
    @Bindable
    protected QuotesViewModel mViewModel;

    protected QuotesItemBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView gainView, TextView pairView, TextView curPriceView, TextView priceView, TextView amountView) {
        super(bindingComponent, root, localFieldCount);
        this.gainView = gainView;
        this.pairView = pairView;
        this.curPriceView = curPriceView;
        this.priceView = priceView;
        this.amountView = amountView;
    }

    public abstract void setProfile(@Nullable QuoteListFragment.QuoteIndicators profile);

    public abstract void setQuoteViewModel(@Nullable QuoteItemViewModel quoteViewModel);

    public abstract void setViewModel(@Nullable QuotesViewModel viewModel);

    @NonNull
    public static QuotesItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.quotes_item, root, attachToRoot);
    }
}
