/*
 * Declares the data-binding contract for the charge screen, built from the `activity_charge`
 * layout. It holds public final references to that layout's views and two bindable values, a
 * `ChargeViewModel` and a `ChargeActivity.ChargeTheme`, whose setters are left abstract for a
 * concrete binding class to implement. The constructor stores the view references passed in after
 * the super call. Instances come from the static `inflate` and `bind` helpers, all of which
 * resolve to `ViewDataBinding.inflateInternal` or `ViewDataBinding.bind` with the same layout id.
 * Overloads without a component argument substitute `DataBindingUtil.getDefaultComponent()`.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.wallet.ChargeActivity;
import org.welnovel.ui.wallet.viewModel.ChargeViewModel;

public abstract class ActivityChargeBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout addrTypeLayout;
    @NonNull
    public final Barrier barrierMemo;
    @NonNull
    public final FrameLayout btnCopy;
    @NonNull
    public final TextView btnCopyAddress;
    @NonNull
    public final TextView btnCopyMemo;
    @NonNull
    public final LinearLayout btnLayout;
    @NonNull
    public final FrameLayout btnSave;
    @NonNull
    public final HorizontalScrollView chainLayout;
    @NonNull
    public final LinearLayout chainSwitchContainer;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final AppCompatImageView ivArrow;
    @NonNull
    public final AppCompatImageView ivQrCode;
    @NonNull
    public final ConstraintLayout minLayout;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final ConstraintLayout selectLayout;
    @NonNull
    public final SnackView snackView;
    @NonNull
    public final TextView tvLabelMin;
    @NonNull
    public final TextView tvLabelSelectChainType;
    @NonNull
    public final LinearLayout tvLayout;
    @NonNull
    public final TextView tvMainAddress;
    @NonNull
    public final TextView tvMemo;
    @NonNull
    public final TextView tvMin;
    @Bindable
    protected ChargeViewModel viewModel;

    @Bindable
    protected ChargeActivity.ChargeTheme chargeData;
    /**
     * `_localFieldCount` goes straight to `ViewDataBinding` and must equal the number of
     * observable slots the concrete subclass registers; each view argument is assigned to the
     * field of the same name as given.
     */
    protected ActivityChargeBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout addrTypeLayout, Barrier barrierMemo, FrameLayout btnCopy, TextView btnCopyAddress, TextView btnCopyMemo, LinearLayout btnLayout, FrameLayout btnSave, HorizontalScrollView chainLayout, LinearLayout chainSwitchContainer, ConstraintLayout container, AppCompatImageView ivArrow, AppCompatImageView ivQrCode, ConstraintLayout minLayout, NestedScrollView scrollView, ConstraintLayout selectLayout, SnackView snackView, TextView tvLabelMin, TextView tvLabelSelectChainType, LinearLayout tvLayout, TextView tvMainAddress, TextView tvMemo, TextView tvMin) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addrTypeLayout = addrTypeLayout;
        this.barrierMemo = barrierMemo;
        this.btnCopy = btnCopy;
        this.btnCopyAddress = btnCopyAddress;
        this.btnCopyMemo = btnCopyMemo;
        this.btnLayout = btnLayout;
        this.btnSave = btnSave;
        this.chainLayout = chainLayout;
        this.chainSwitchContainer = chainSwitchContainer;
        this.container = container;
        this.ivArrow = ivArrow;
        this.ivQrCode = ivQrCode;
        this.minLayout = minLayout;
        this.scrollView = scrollView;
        this.selectLayout = selectLayout;
        this.snackView = snackView;
        this.tvLabelMin = tvLabelMin;
        this.tvLabelSelectChainType = tvLabelSelectChainType;
        this.tvLayout = tvLayout;
        this.tvMainAddress = tvMainAddress;
        this.tvMemo = tvMemo;
        this.tvMin = tvMin;
    }

    /**
     * Abstract so the concrete binding decides how the value is stored and when views rebind; a
     * null argument is accepted per the annotation.
     */
    public abstract void setViewModel(@Nullable ChargeViewModel viewModel);

    @Nullable
    public ChargeViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Same contract as `setViewModel`: the subclass stores the theme and schedules any view
     * updates that depend on it.
     */
    public abstract void setChargeData(@Nullable ChargeActivity.ChargeTheme chargeData);

    @Nullable
    public ChargeActivity.ChargeTheme getChargeData() {
        return chargeData;
    }

    @NonNull
    public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater) {
        // Forwards with the default component, so the new view tree has no parent.
        return ActivityChargeBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; `root` and `attachToRoot` pass through unchanged to the
        // four-argument overload.
        return ActivityChargeBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Single place where inflation with a parent happens; the layout id is fixed, so the cast
        // result is always an `ActivityChargeBinding` for `activity_charge`.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_charge, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ActivityChargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and `false`, so the returned root is detached and gets no layout
        // params from a container.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_charge, null, false, component);
    }

    public static ActivityChargeBinding bind(@NonNull View view) {
        // Binds an already inflated view using the default component.
        return ActivityChargeBinding.bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityChargeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from `activity_charge`; `ViewDataBinding.bind`
        // looks the binding up by that layout id.
        return (ActivityChargeBinding) ViewDataBinding.bind(component, view, R.layout.activity_charge);
    }
}
