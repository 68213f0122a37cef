/*
 * Base binding for the currency picker. The constructor stores the close mark, list and title it
 * is handed, and looks up the empty view itself under root. The view model field is filled by a
 * subclass's setViewModel and exposed through getViewModel. inflate delegates to DataBindingUtil,
 * which returns an instance of a concrete subclass.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.viewModel.CurrencyPickerViewModel;

/**
 * Binding of currency_choose, the currency picker sheet: its title, the list of currencies, the
 * close mark and the view shown while the list is empty (WalletItemBinding2 binds it).
 */
public abstract class CurrencyChooseBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View emptyView;

    /**
     * Protected so the subclass's setViewModel can store the model; this class never writes it.
     */
    @Nullable
    protected CurrencyPickerViewModel viewModel;

    protected CurrencyChooseBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
                                    ImageView ivClose, RecyclerView itemList, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.ivClose = ivClose;
        this.itemList = itemList;
        this.titleText = titleText;
        // Unlike the three views passed in, emptyView is found by id here, so it is null if the
        // layout has no emptyView id.
        this.emptyView = root.findViewById(R.id.emptyView);
    }

    public abstract void setViewModel(@Nullable CurrencyPickerViewModel viewModel);

    @Nullable
    public CurrencyPickerViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static CurrencyChooseBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the full form with no parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CurrencyChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.currency_choose, root, attachToRoot);
    }
}
