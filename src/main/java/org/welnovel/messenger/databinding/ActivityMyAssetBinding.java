/*
 * Binds the my-assets page to three variables in hand-written code. The constructor wraps the
 * list's RecyclerView in AssetListLayout. setProfile writes the total-assets label.
 * setAssetListViewModel installs the view model's adapter and installs it again whenever that
 * observable changes. setAssetViewModel keeps the total balance and currency texts in step with
 * their observables and sends currency taps to the view model. The framework hooks do nothing, so
 * views change only through these setters and their callbacks.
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
import org.welnovel.ui.main.DigitalWalletView;
import org.welnovel.ui.wallet.viewModel.AssetAdapterBinder;
import org.welnovel.ui.wallet.viewModel.AssetViewModel2;

/**
 * Binding of the my-assets page: the asset list and its view models.
 * It is made by DataBindingUtil for the layout activity_my_asset (root tag "layout/activity_my_asset_0").
 */
public class ActivityMyAssetBinding extends ViewDataBinding {

    /**
     * Built once in the constructor; its RecyclerView receives the adapter from
     * setAssetListViewModel.
     */
    @NonNull
    public final AssetListLayout assetListLayout;

    @Bindable
    protected DigitalWalletView.WalletResources profile;
    @Bindable
    protected AssetAdapterBinder assetListViewModel;
    @Bindable
    protected AssetViewModel2 assetViewModel;

    /**
     * The 0 tells the base class that it tracks no observable fields; the setters register their
     * own callbacks.
     */
    public ActivityMyAssetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        assetListLayout = new AssetListLayout(root);
        setRootTag(root);
    }

    /** The views of the included list layout. */
    public static final class AssetListLayout {
        @NonNull
        public final RecyclerView recyclerView;

        AssetListLayout(@NonNull View root) {
            recyclerView = root.findViewById(R.id.recyclerView);
        }
    }

    /**
     * The label is looked up on each call. A null profile is stored, but the label keeps its old
     * text.
     */
    public void setProfile(@Nullable DigitalWalletView.WalletResources profile) {
        this.profile = profile;
        if (profile != null) {
            ((android.widget.TextView) getRoot().findViewById(R.id.totalAssetsLabel)).setText(profile.getTotalAssetsText());
        }
    }

    @Nullable
    public DigitalWalletView.WalletResources getProfile() {
        return profile;
    }

    /**
     * A null view model is stored, but the list keeps whatever adapter it already has.
     */
    public void setAssetListViewModel(@Nullable AssetAdapterBinder assetListViewModel) {
        this.assetListViewModel = assetListViewModel;
        if (assetListViewModel != null) {
            // The list shows the adapter the view model holds, replaced with each new balance list.
            assetListLayout.recyclerView.setAdapter(assetListViewModel.getAdapter().get());
            // Each non-null call adds another callback to that model's adapter observable.
            assetListViewModel.getAdapter().addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                    // Reads the adapter from the observable again instead of using the sender, so
                    // the list always shows the latest value.
                    assetListLayout.recyclerView.setAdapter(assetListViewModel.getAdapter().get());
                }
            });
        }
    }

    @Nullable
    public AssetAdapterBinder getAssetListViewModel() {
        return assetListViewModel;
    }

    /**
     * A null model returns at once, leaving the texts and the click listener as they were.
     */
    public void setAssetViewModel(@Nullable AssetViewModel2 assetViewModel) {
        this.assetViewModel = assetViewModel;
        if (assetViewModel == null) {
            return;
        }
        // The total and its currency follow the view model; tapping the currency is the page's action (the next currency).
        android.widget.TextView balance = getRoot().findViewById(R.id.totalBalance);
        android.widget.TextView currency = getRoot().findViewById(R.id.currencySwitch);
        // One runnable serves the first draw and both callbacks, so both texts are always
        // rewritten together.
        Runnable update = () -> {
            balance.setText(assetViewModel.getBalanceText().get());
            currency.setText(assetViewModel.getCurrencyText().get());
        };
        // Runs once now, so both texts show the model's values before any change arrives.
        update.run();
        androidx.databinding.Observable.OnPropertyChangedCallback callback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                update.run();
            }
        };
        // Both observables share one callback, so a change to either one rewrites both texts.
        assetViewModel.getBalanceText().addOnPropertyChangedCallback(callback);
        assetViewModel.getCurrencyText().addOnPropertyChangedCallback(callback);
        currency.setOnClickListener(v -> assetViewModel.onActionClick());
    }

    @Nullable
    public AssetViewModel2 getAssetViewModel() {
        return assetViewModel;
    }

    /**
     * Variables set by id are refused; callers have to use the typed setters.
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

    @NonNull
    public static ActivityMyAssetBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMyAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil chooses the binding class for this layout and returns the instance it
        // creates.
        return DataBindingUtil.inflate(inflater, R.layout.activity_my_asset, parent, attachToParent);
    }

    public static ActivityMyAssetBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
