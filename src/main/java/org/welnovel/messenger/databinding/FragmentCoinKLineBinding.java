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
import org.welnovel.ui.wallet.CoinKLineFragment;
import org.welnovel.ui.wallet.view.KLineView;
import org.welnovel.ui.wallet.viewModel.CoinKLineViewModel;

/**
 * Binding of a coin's quote page: the candle chart, the period list, the page and its view model.
 * It is made by DataBindingUtil for the layout activity_coin_k_line (root tag "layout/activity_coin_k_line_0").
 */
public class FragmentCoinKLineBinding extends ViewDataBinding {

    @NonNull
    public final KLineView kLineView;
    @NonNull
    public final RecyclerView indicatorList;

    @Bindable
    protected CoinKLineFragment fragment;
    @Bindable
    protected CoinKLineViewModel viewModel;

    public FragmentCoinKLineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        kLineView = root.findViewById(R.id.kLineView);
        indicatorList = root.findViewById(R.id.indicatorList);
        setRootTag(root);
    }

    public void setFragment(@Nullable CoinKLineFragment fragment) {
        this.fragment = fragment;
    }

    @Nullable
    public CoinKLineFragment getFragment() {
        return fragment;
    }

    public void setViewModel(@Nullable CoinKLineViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public CoinKLineViewModel getViewModel() {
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
    public static FragmentCoinKLineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCoinKLineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_coin_k_line, parent, attachToParent);
    }

    public static FragmentCoinKLineBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
