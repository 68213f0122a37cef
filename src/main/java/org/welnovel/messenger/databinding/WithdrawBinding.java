/*
 * Declares the data-binding base for the withdraw layout: its views as final fields and two
 * bindable variables, a WithdrawViewModel and the fragment's WithdrawDrawables. A concrete
 * subclass finds the views and passes them to the constructor in its fixed order. It also
 * implements the two setters, and the getters return only what those setters store in mViewModel
 * and mProfile. inflate builds the binding from R.layout.withdraw without attaching it to any
 * parent.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.WithdrawFragment;
import org.welnovel.ui.wallet.viewModel.WithdrawViewModel;

/**
 * Base of the withdraw layout's binding (WithdrawBindingImpl): the views it binds, in the order
 * the concrete binding passes them, and its two variables, the view model and the drawables.
 */
public abstract class WithdrawBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.EditText addressEdit;
    @NonNull
    public final android.view.View addressBackground;
    @NonNull
    public final android.view.View amountDivider;
    @NonNull
    public final android.widget.EditText amountEdit;
    @NonNull
    public final android.view.View amountBackground;
    /**
     * allButton and the two paste buttons are typed as TextView, while the clear, switch, next and
     * settings buttons are AppCompatImageView, so the subclass must pass views of exactly these
     * types.
     */
    @NonNull
    public final android.widget.TextView allButton;
    @NonNull
    public final AppCompatImageView clearAddressButton;
    @NonNull
    public final AppCompatImageView clearMemoButton;
    @NonNull
    public final android.widget.TextView pasteAddressButton;
    @NonNull
    public final android.widget.TextView pasteMemoButton;
    @NonNull
    public final AppCompatImageView switchChainButton;
    @NonNull
    public final android.widget.HorizontalScrollView chainTypeScroll;
    @NonNull
    public final android.widget.LinearLayout chainContainer;
    /**
     * This is the androidx NestedScrollView, not the platform ScrollView, so code reaching it
     * through this field gets the androidx API.
     */
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final android.widget.FrameLayout coinIconContainer;
    @NonNull
    public final AppCompatImageView nextButton;
    @NonNull
    public final AppCompatImageView settingsButton;
    @NonNull
    public final android.widget.EditText memoEdit;
    @NonNull
    public final android.view.View memoBackground;
    /**
     * chooseAddressContainer is typed as a plain View, so only View methods are reachable through
     * this field without a cast.
     */
    @NonNull
    public final android.view.View chooseAddressContainer;
    @NonNull
    public final android.widget.TextView chooseAddressText;
    @NonNull
    public final android.view.View feeDivider;
    @NonNull
    public final android.view.View feeBackground;
    @NonNull
    public final android.widget.TextView amountOnArrivalText;
    @NonNull
    public final android.widget.TextView arrivalCoinSymbol;
    @NonNull
    public final android.widget.TextView balanceText;
    @NonNull
    public final android.widget.TextView chainTypeLabel;
    @NonNull
    public final android.widget.TextView paymentQuantityLabel;
    @NonNull
    public final android.widget.TextView amountOnArrivalLabel;
    @NonNull
    public final android.widget.TextView memoLabel;
    @NonNull
    public final android.widget.TextView feeLabel;
    @NonNull
    public final android.widget.TextView feeText;
    @NonNull
    public final android.widget.TextView feeCoinSymbol;
    @NonNull
    public final android.widget.TextView balanceCoinName;
    @NonNull
    public final android.widget.TextView availableLabel;

    /**
     * Null until setViewModel stores a value; getViewModel reads it directly.
     */
    @Bindable
    protected WithdrawViewModel mViewModel;
    /**
     * Named profile in its accessors although it holds WithdrawDrawables; null until setProfile
     * stores a value.
     */
    @Bindable
    protected WithdrawFragment.WithdrawDrawables mProfile;

    /**
     * The views after localFieldCount are matched by position, so the subclass must pass them in
     * exactly this order; neighbours of the same type, such as the EditTexts or the plain Views,
     * could be swapped without any compile error.
     */
    protected WithdrawBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount,
            android.widget.EditText addressEdit,
            android.view.View addressBackground,
            android.view.View amountDivider,
            android.widget.EditText amountEdit,
            android.view.View amountBackground,
            android.widget.TextView allButton,
            AppCompatImageView clearAddressButton,
            AppCompatImageView clearMemoButton,
            android.widget.TextView pasteAddressButton,
            android.widget.TextView pasteMemoButton,
            AppCompatImageView switchChainButton,
            android.widget.HorizontalScrollView chainTypeScroll,
            android.widget.LinearLayout chainContainer,
            NestedScrollView scrollView,
            android.widget.FrameLayout coinIconContainer,
            AppCompatImageView nextButton,
            AppCompatImageView settingsButton,
            android.widget.EditText memoEdit,
            android.view.View memoBackground,
            android.view.View chooseAddressContainer,
            android.widget.TextView chooseAddressText,
            android.view.View feeDivider,
            android.view.View feeBackground,
            android.widget.TextView amountOnArrivalText,
            android.widget.TextView arrivalCoinSymbol,
            android.widget.TextView balanceText,
            android.widget.TextView chainTypeLabel,
            android.widget.TextView paymentQuantityLabel,
            android.widget.TextView amountOnArrivalLabel,
            android.widget.TextView memoLabel,
            android.widget.TextView feeLabel,
            android.widget.TextView feeText,
            android.widget.TextView feeCoinSymbol,
            android.widget.TextView balanceCoinName,
            android.widget.TextView availableLabel) {
        // super must run first; localFieldCount tells ViewDataBinding how many observable fields
        // the binding tracks for change listeners.
        super(bindingComponent, root, localFieldCount);
        this.addressEdit = addressEdit;
        this.addressBackground = addressBackground;
        this.amountDivider = amountDivider;
        this.amountEdit = amountEdit;
        this.amountBackground = amountBackground;
        this.allButton = allButton;
        this.clearAddressButton = clearAddressButton;
        this.clearMemoButton = clearMemoButton;
        this.pasteAddressButton = pasteAddressButton;
        this.pasteMemoButton = pasteMemoButton;
        this.switchChainButton = switchChainButton;
        this.chainTypeScroll = chainTypeScroll;
        this.chainContainer = chainContainer;
        this.scrollView = scrollView;
        this.coinIconContainer = coinIconContainer;
        this.nextButton = nextButton;
        this.settingsButton = settingsButton;
        this.memoEdit = memoEdit;
        this.memoBackground = memoBackground;
        this.chooseAddressContainer = chooseAddressContainer;
        this.chooseAddressText = chooseAddressText;
        this.feeDivider = feeDivider;
        this.feeBackground = feeBackground;
        this.amountOnArrivalText = amountOnArrivalText;
        this.arrivalCoinSymbol = arrivalCoinSymbol;
        this.balanceText = balanceText;
        this.chainTypeLabel = chainTypeLabel;
        this.paymentQuantityLabel = paymentQuantityLabel;
        this.amountOnArrivalLabel = amountOnArrivalLabel;
        this.memoLabel = memoLabel;
        this.feeLabel = feeLabel;
        this.feeText = feeText;
        this.feeCoinSymbol = feeCoinSymbol;
        this.balanceCoinName = balanceCoinName;
        this.availableLabel = availableLabel;
    }

    /**
     * Implemented by the concrete binding; passing null clears the variable, and getViewModel
     * returns whatever was stored.
     */
    public abstract void setViewModel(@Nullable WithdrawViewModel viewModel);

    @Nullable
    public WithdrawViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setProfile(@Nullable WithdrawFragment.WithdrawDrawables profile);

    @Nullable
    public WithdrawFragment.WithdrawDrawables getProfile() {
        return mProfile;
    }

    /**
     * Inflates with no parent and attachToRoot false, so the root is not added anywhere and the
     * caller must add getRoot() to its own container; the default DataBindingComponent is used.
     */
    @NonNull
    public static WithdrawBinding inflate(@NonNull LayoutInflater inflater) {
        // inflateInternal is generic, so the result is typed as WithdrawBinding by inference; if
        // the layout is not bound by a WithdrawBinding subclass, the cast fails at run time.
        return ViewDataBinding.inflateInternal(inflater, R.layout.withdraw, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
