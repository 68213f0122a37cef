/*
 * Connects the quotes page's list and its four sort headers to the view model, and paints a sort
 * indicator on each header. setViewModel gives the list the view model's adapter and makes each
 * header tap request a sort by its position. It also listens to the sort state, so bindSort
 * repaints all the headers whenever that state changes. bindSort needs both the view model and the
 * indicator source, so both setters call it, and it does nothing until both are set.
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
    /** The sort columns: coin, volume, price, change (sort positions 1 to 4). */
    @NonNull
    public final android.widget.TextView[] sortColumns;

    @Bindable
    protected QuoteListFragment.QuoteIndicators indicators;
    @Bindable
    protected QuotesViewModel viewModel;

    public FragmentQuoteListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots; the sort state is observed through a callback added directly in
        // setViewModel.
        super(bindingComponent, root, 0);
        quoteList = root.findViewById(R.id.quoteList);
        // Order matters here: a header's index plus one is the sort position sent to the view
        // model and passed to the indicator source.
        sortColumns = new android.widget.TextView[]{root.findViewById(R.id.sortName), root.findViewById(R.id.sortVolume),
                root.findViewById(R.id.sortPrice), root.findViewById(R.id.sortChange)};
        setRootTag(root);
    }

    public void setIndicators(@Nullable QuoteListFragment.QuoteIndicators indicators) {
        this.indicators = indicators;
        // Repaints now in case the view model was set first.
        bindSort();
    }

    @Nullable
    public QuoteListFragment.QuoteIndicators getIndicators() {
        return indicators;
    }

    public void setViewModel(@Nullable QuotesViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel != null) {
            quoteList.setAdapter(viewModel.getAdapter());
            // A column sorts the list by itself (again: the other way) and shows the direction.
            for (int i = 0; i < sortColumns.length; i++) {
                // Copied into a local for each iteration so every lambda keeps its own position;
                // for example, index 2, the price header, sends 3.
                int position = i + 1;
                sortColumns[i].setOnClickListener(v -> viewModel.adjustSort(position));
            }
            // Any sort change repaints every header, because each header's indicator is derived
            // from the same shared state.
            viewModel.getSortState().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                    bindSort();
                }
            });
        }
        bindSort();
    }

    private void bindSort() {
        // If either is missing, the headers are left as they are.
        if (viewModel == null || indicators == null) {
            return;
        }
        int state = viewModel.getSortState().get();
        for (int i = 0; i < sortColumns.length; i++) {
            // The indicator goes in the right slot. setCompoundDrawables draws a drawable at the
            // bounds it already has, so the indicator source has to set them, and a null result
            // leaves the header without an indicator.
            sortColumns[i].setCompoundDrawables(null, null, indicators.getIndicator(i + 1, state), null);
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
