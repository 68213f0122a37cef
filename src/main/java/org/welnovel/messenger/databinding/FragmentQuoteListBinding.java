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
import androidx.recyclerview.widget.RecyclerView;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.QuoteListFragment;
import org.welnovel.ui.wallet.viewModel.QuotesViewModel;

/**
 * Binding of the quotes page: the quote list, its sort indicators and view model.
 * It is made by DataBindingUtil for the layout fragment_quote_list (root tag "layout/fragment_quote_list_0").
 */
public class FragmentQuoteListBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView quoteList;

    @Bindable
    protected QuoteListFragment.QuoteIndicators indicators;
    @Bindable
    protected QuotesViewModel viewModel;

    public FragmentQuoteListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        quoteList = root.findViewById(R.id.quoteList);
        setRootTag(root);
    }

    public void setIndicators(@Nullable QuoteListFragment.QuoteIndicators indicators) {
        this.indicators = indicators;
    }

    @Nullable
    public QuoteListFragment.QuoteIndicators getIndicators() {
        return indicators;
    }

    public void setViewModel(@Nullable QuotesViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            quoteList.setAdapter(viewModel.getAdapter());
        }
    }

    @Nullable
    public QuotesViewModel getViewModel() {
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
    public static FragmentQuoteListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentQuoteListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_quote_list, parent, attachToParent);
    }

    public static FragmentQuoteListBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
