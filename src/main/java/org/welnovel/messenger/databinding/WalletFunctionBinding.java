/*
 * Typed data binding handle for the `wallet_function` layout. It exposes no views, only two
 * bindable model slots, a control view model and a wallet resource set, which the layout's
 * expressions read. The static `inflate` and `bind` overloads all lead into `ViewDataBinding` with
 * the default component, which creates or attaches the view tree and returns an instance of this
 * type. The getters return the stored models, which stay null until the abstract setters are
 * called.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.ui.main.DigitalWalletView.WalletResources;
import org.welnovel.ui.wallet.viewModel.ControlViewModel;

/**
 * @Description: 钱包功能页面
 */
public abstract class WalletFunctionBinding extends ViewDataBinding {

  @Bindable
  protected ControlViewModel walletViewModel;

  @Bindable
  protected WalletResources mainModel;

  /**
   * `_localFieldCount` is forwarded to `ViewDataBinding`, which sizes its array of observed-field
   * listeners from it.
   */
  protected WalletFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no container, so the view is neither attached nor given layout parameters from a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With `attachToRoot` true the inflated tree is added to `root`; otherwise `root` only
    // supplies layout parameters.
    return ViewDataBinding.inflateInternal(inflater, org.welnovel.messenger.web.R.layout.wallet_function, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, org.welnovel.messenger.web.R.layout.wallet_function, null, false, component);
  }

  public static WalletFunctionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletFunctionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes `view` is the root of a `wallet_function` layout.
    return (WalletFunctionBinding)ViewDataBinding.bind(component, view, org.welnovel.messenger.web.R.layout.wallet_function);
  }

  @Nullable
  public WalletResources getMainModel() {
    return mainModel;
  }

  @Nullable
  public ControlViewModel getWalletViewModel() {
    return walletViewModel;
  }

  /**
   * Overwrites any earlier model; passing null clears it.
   */
  public abstract void setMainModel(@Nullable WalletResources mainModel);

  public abstract void setWalletViewModel(@Nullable ControlViewModel walletViewModel);
}
