/*
 * Declares the data-binding holder for the fast_buy_coin layout. Sixteen child views are held as
 * final fields, and two bindable variables, a BuyCoinFragment.ThemeColors and a FastBuyCoinVM,
 * hold the data the layout reads. The class is abstract, so the object that
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind returns must be a concrete subclass that
 * supplies both setters. Every overload that takes no component fills in
 * DataBindingUtil.getDefaultComponent() and then passes through one of the deprecated overloads
 * that accept a component.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.BuyCoinFragment;
import org.welnovel.ui.wallet.viewModel.FastBuyCoinVM;

public abstract class FastBuyCoinBinding extends ViewDataBinding {
    /**
     * Protected so that the concrete subclass can store into it from its setter; it stays null
     * until setBuyCoinModel runs, and getBuyCoinModel returns whatever was stored last.
     */
    @androidx.databinding.Bindable
    protected BuyCoinFragment.ThemeColors buyCoinModel;

    /**
     * Written only through the subclass's setBuyCoinViewModel and read back unchanged by
     * getBuyCoinViewModel; null until the first set.
     */
    @androidx.databinding.Bindable
    protected FastBuyCoinVM buyCoinViewModel;

    @androidx.annotation.NonNull
    public final TextView btnBuyForPayType;

    @androidx.annotation.NonNull
    public final TextView buyCoinTypeLabel;

    @androidx.annotation.NonNull
    public final Button confirmButton;

    @androidx.annotation.NonNull
    public final RecyclerView payIconList;

    @androidx.annotation.NonNull
    public final LinearLayout payTypeRemainCountLayout;

    @androidx.annotation.NonNull
    public final TextView questionLabel;

    @androidx.annotation.NonNull
    public final TextView questionText;

    @androidx.annotation.NonNull
    public final LinearLayout rateAndQuestionContainer;

    @androidx.annotation.NonNull
    public final TextView rateLabel;

    @androidx.annotation.NonNull
    public final RecyclerView rateTextList;

    @androidx.annotation.NonNull
    public final ImageView rightArrow;

    @androidx.annotation.NonNull
    public final RecyclerView selectListView;

    @androidx.annotation.NonNull
    public final LinearLayout selectTypeLayout;

    @androidx.annotation.NonNull
    public final TextView tvPayTypeRemainCount;

    @androidx.annotation.NonNull
    public final TextView tvPayTypeRemainHint;

    @androidx.annotation.NonNull
    public final TextView tvTypeDes;

    /**
     * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding; the sixteen
     * view arguments are stored as given, with no null checks, even though the fields are marked
     * NonNull.
     */
    protected FastBuyCoinBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView btnBuyForPayType, TextView buyCoinTypeLabel, Button confirmButton,
            RecyclerView payIconList, LinearLayout payTypeRemainCountLayout,
            TextView questionLabel, TextView questionText,
            LinearLayout rateAndQuestionContainer, TextView rateLabel, RecyclerView rateTextList,
            ImageView rightArrow, RecyclerView selectListView, LinearLayout selectTypeLayout,
            TextView tvPayTypeRemainCount, TextView tvPayTypeRemainHint, TextView tvTypeDes) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBuyForPayType = btnBuyForPayType;
        this.buyCoinTypeLabel = buyCoinTypeLabel;
        this.confirmButton = confirmButton;
        this.payIconList = payIconList;
        this.payTypeRemainCountLayout = payTypeRemainCountLayout;
        this.questionLabel = questionLabel;
        this.questionText = questionText;
        this.rateAndQuestionContainer = rateAndQuestionContainer;
        this.rateLabel = rateLabel;
        this.rateTextList = rateTextList;
        this.rightArrow = rightArrow;
        this.selectListView = selectListView;
        this.selectTypeLayout = selectTypeLayout;
        this.tvPayTypeRemainCount = tvPayTypeRemainCount;
        this.tvPayTypeRemainHint = tvPayTypeRemainHint;
        this.tvTypeDes = tvTypeDes;
    }

    /**
     * Abstract, so the concrete binding decides how a new value reaches the views; null is
     * accepted and clears the variable.
     */
    public abstract void setBuyCoinModel(@androidx.annotation.Nullable BuyCoinFragment.ThemeColors buyCoinModel);

    /**
     * Abstract like setBuyCoinModel; the annotation allows null, so callers may unset the view
     * model.
     */
    public abstract void setBuyCoinViewModel(@androidx.annotation.Nullable FastBuyCoinVM buyCoinViewModel);

    @androidx.annotation.Nullable
    public BuyCoinFragment.ThemeColors getBuyCoinModel() {
        return buyCoinModel;
    }

    @androidx.annotation.Nullable
    public FastBuyCoinVM getBuyCoinViewModel() {
        return buyCoinViewModel;
    }

    @androidx.annotation.NonNull
    public static FastBuyCoinBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Goes through the deprecated two-argument overload, which inflates with no root and no
        // attachment.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    public static FastBuyCoinBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and forwards to the four-argument overload, which does the
        // actual inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FastBuyCoinBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
            @androidx.annotation.Nullable Object component) {
        // inflateInternal inflates R.layout.fast_buy_coin with the given root and attach flag and
        // returns the binding for the new view; this is the one place the four-argument inflate
        // path reaches the layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fast_buy_coin, root, attachToRoot, component);
    }

    @androidx.annotation.NonNull
    @Deprecated
    public static FastBuyCoinBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable Object component) {
        // Same as the four-argument form with a null root and attachToRoot false, so the root
        // receives no layout params from a parent.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fast_buy_coin, null, false, component);
    }

    public static FastBuyCoinBinding bind(@androidx.annotation.NonNull View view) {
        // Uses the default component; unlike the inflate overloads, the result of bind carries no
        // NonNull annotation.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FastBuyCoinBinding bind(@androidx.annotation.NonNull View view,
            @androidx.annotation.Nullable Object component) {
        // The explicit cast throws ClassCastException if the binding that ViewDataBinding.bind
        // finds for the view is not a FastBuyCoinBinding.
        return (FastBuyCoinBinding) ViewDataBinding.bind(component, view, R.layout.fast_buy_coin);
    }
}
