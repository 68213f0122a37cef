/*
 * Holds the coin quote page's views and keeps the ticker texts and their colour in step with the
 * view model by hand, not through executeBindings. setViewModel detaches one shared callback from
 * the previous model's seven observables, attaches it to the new model's, and wires the
 * converted-price tap. Every change then calls bindTicker, which copies all six texts and, when a
 * fragment is set, colours the price and change by the positive flag. Setting the fragment also
 * calls bindTicker, so the two setters may come in either order, and the colours appear once both
 * are present.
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
    public final android.widget.TextView priceView;
    @NonNull
    public final android.widget.TextView cnyView;
    @NonNull
    public final android.widget.TextView changeView;
    @NonNull
    public final android.widget.TextView highView;
    @NonNull
    public final android.widget.TextView lowView;
    @NonNull
    public final android.widget.TextView dailyView;
    @NonNull
    public final RecyclerView indicatorList;

    @Bindable
    protected CoinKLineFragment fragment;
    @Bindable
    protected CoinKLineViewModel viewModel;

    public FragmentCoinKLineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots: nothing is registered with the base class, so its rebind
        // machinery does no work here.
        super(bindingComponent, root, 0);
        kLineView = root.findViewById(R.id.kLineView);
        priceView = root.findViewById(R.id.priceView);
        cnyView = root.findViewById(R.id.cnyView);
        changeView = root.findViewById(R.id.changeView);
        highView = root.findViewById(R.id.highView);
        lowView = root.findViewById(R.id.lowView);
        dailyView = root.findViewById(R.id.dailyView);
        indicatorList = root.findViewById(R.id.indicatorList);
        setRootTag(root);
    }

    public void setFragment(@Nullable CoinKLineFragment fragment) {
        this.fragment = fragment;
        // Re-runs the ticker so the up or down colour from the new fragment applies at once.
        bindTicker();
    }

    @Nullable
    public CoinKLineFragment getFragment() {
        return fragment;
    }

    /**
     * One callback shared by every field of the current view model, kept so it can be removed
     * again.
     */
    @Nullable
    private androidx.databinding.Observable.OnPropertyChangedCallback rebind;
    /**
     * The observables the callback is attached to, or null while no view model is attached.
     */
    @Nullable
    private androidx.databinding.Observable[] fields;

    public void setViewModel(@Nullable CoinKLineViewModel viewModel) {
        // Detaching first stops a replaced view model from still pushing its values into these
        // views.
        if (fields != null) {
            for (androidx.databinding.Observable field : fields) {
                field.removeOnPropertyChangedCallback(rebind);
            }
            fields = null;
        }
        this.viewModel = viewModel;
        // With a null view model the views keep their last texts.
        if (viewModel == null) {
            return;
        }
        // The ticker texts follow the view model; tapping the converted price switches the CNY view.
        rebind = new androidx.databinding.Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                bindTicker();
            }
        };
        // Seven fields: the six texts and the positive flag, whose change recolours the price and
        // change views.
        fields = new androidx.databinding.Observable[]{viewModel.getPriceText(), viewModel.getCnyText(), viewModel.getChangeText(),
                viewModel.getHighText(), viewModel.getLowText(), viewModel.getDailyText(), viewModel.getPositive()};
        for (androidx.databinding.Observable field : fields) {
            field.addOnPropertyChangedCallback(rebind);
        }
        // The lambda captures this view model, not the field, so it calls the model that was
        // current when the listener was set.
        cnyView.setOnClickListener(v -> viewModel.toggleCny());
        // Fills the views at once instead of waiting for the first change.
        bindTicker();
    }

    /**
     * Rewrites all six texts on any single change; for example, a new price alone still resets the
     * other five from their current values.
     */
    private void bindTicker() {
        CoinKLineViewModel model = viewModel;
        if (model == null) {
            return;
        }
        priceView.setText(model.getPriceText().get());
        cnyView.setText(model.getCnyText().get());
        changeView.setText(model.getChangeText().get());
        highView.setText(model.getHighText().get());
        lowView.setText(model.getLowText().get());
        dailyView.setText(model.getDailyText().get());
        if (fragment != null) {
            // When positive is true, both price and change take the fragment's up colour; when it
            // is false, they take the down colour. The CNY, high, low and daily texts keep their
            // own colour.
            int color = model.getPositive().get() ? fragment.getUpColor() : fragment.getDownColor();
            priceView.setTextColor(color);
            changeView.setTextColor(color);
        }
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
        // No pending work is ever reported, because bindTicker writes the views directly.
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
        // Inflating through DataBindingUtil makes it construct this binding for the layout's root.
        return DataBindingUtil.inflate(inflater, R.layout.activity_coin_k_line, parent, attachToParent);
    }

    public static FragmentCoinKLineBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
