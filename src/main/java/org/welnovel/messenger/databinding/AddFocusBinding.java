/*
 * Binds the page for adding watched coins to its view model in hand-written code. The constructor
 * finds the coin list. setFocusViewModel first unsubscribes from the previous model's adapter
 * observable. It then shows the new model's adapter and resets it whenever that observable
 * changes. The binding keeps the observable and the callback it registered, so the next call
 * removes exactly those. Theme resources are only stored, and the framework hooks do nothing.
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
import org.welnovel.ui.wallet.WalletAddFocusFragment;
import org.welnovel.ui.wallet.viewModel.WalletFocusViewModel;

/**
 * Binding of the page that adds watched coins: the coin list, its view model and theme.
 * It is made by DataBindingUtil for the layout activity_add_focus (root tag "layout/activity_add_focus_0").
 */
public class AddFocusBinding extends ViewDataBinding {

    /**
     * Looked up once in the constructor; its adapter comes from the focus view model.
     */
    @NonNull
    public final RecyclerView focusList;

    @Bindable
    protected WalletFocusViewModel focusViewModel;
    @Bindable
    protected WalletAddFocusFragment.ThemeResources themeResources;

    /**
     * Remembered so that the next setFocusViewModel call can unsubscribe this exact callback from
     * this exact observable.
     */
    private androidx.databinding.Observable focusAdapterData;
    private androidx.databinding.Observable.OnPropertyChangedCallback focusAdapterCallback;

    public AddFocusBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class that it tracks no observable fields; this class registers its
        // own callback.
        super(bindingComponent, root, 0);
        focusList = root.findViewById(R.id.focusList);
        setRootTag(root);
    }

    public void setFocusViewModel(@Nullable WalletFocusViewModel focusViewModel) {
        this.focusViewModel = focusViewModel;
        // Removing the old subscription first stops the old model's changes from replacing the new
        // model's adapter. A null model also clears it.
        if (focusAdapterData != null) {
            focusAdapterData.removeOnPropertyChangedCallback(focusAdapterCallback);
            focusAdapterData = null;
            focusAdapterCallback = null;
        }
        if (focusViewModel != null) {
            // The list shows the adapter the view model builds from each server answer.
            focusList.setAdapter(focusViewModel.getAdapterData().get());
            focusAdapterData = focusViewModel.getAdapterData();
            // The callback is assigned inside the call, so the stored callback is the same one
            // being registered.
            focusAdapterData.addOnPropertyChangedCallback(focusAdapterCallback = new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                    // Reads the observable again instead of using the sender, so the list always
                    // shows the latest adapter.
                    focusList.setAdapter(focusViewModel.getAdapterData().get());
                }
            });
        }
    }

    @Nullable
    public WalletFocusViewModel getFocusViewModel() {
        return focusViewModel;
    }

    /**
     * Only stored; no view in this binding reads the theme resources.
     */
    public void setThemeResources(@Nullable WalletAddFocusFragment.ThemeResources themeResources) {
        this.themeResources = themeResources;
    }

    @Nullable
    public WalletAddFocusFragment.ThemeResources getThemeResources() {
        return themeResources;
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
     * Always reports nothing pending, so executePendingBindings has no work to do.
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
    public static AddFocusBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddFocusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil chooses the binding class for activity_add_focus and returns the
        // instance it creates.
        return DataBindingUtil.inflate(inflater, R.layout.activity_add_focus, parent, attachToParent);
    }

    public static AddFocusBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
