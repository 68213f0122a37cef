/*
 * Base binding for the wallet_function_main data-binding layout. It holds two bindable models, a
 * WalletControlsHolder and a DigitalWalletView.WalletResources. The static factories inflate or
 * bind the layout through ViewDataBinding with either the default or a given binding component,
 * and cast the result to this type. The setters are abstract, so the subclass produced for the
 * layout decides how a new model is stored and applied.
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

import org.welnovel.messenger.web.R;
import org.welnovel.ui.main.DigitalWalletView;
import org.welnovel.ui.wallet.viewModel.WalletControlsHolder;

public abstract class WalletFunctionMainBinding extends ViewDataBinding {
  @Bindable
  protected WalletControlsHolder walletViewModel;

  @Bindable
  protected DigitalWalletView.WalletResources functionModel;

  protected WalletFunctionMainBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static WalletFunctionMainBinding inflate(@NonNull LayoutInflater inflater) {
    // inflate, inflateInto and bind all fetch DataBindingUtil.getDefaultComponent() and defer to
    // the matching variant that takes a component.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletFunctionMainBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateIntoWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WalletFunctionMainBinding inflateIntoWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes, attachToRoot is passed straight to inflateInternal, which
    // handles any attachment itself.
    return (WalletFunctionMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.wallet_function_main, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static WalletFunctionMainBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (WalletFunctionMainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.wallet_function_main, null, false, component);
  }

  public static WalletFunctionMainBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletFunctionMainBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // Reuses an already inflated view of this layout instead of inflating a new one.
    return (WalletFunctionMainBinding)ViewDataBinding.bind(component, view, R.layout.wallet_function_main);
  }

  /**
   * This setter is implemented by the subclass, while getFunctionModel only reads the protected
   * field.
   */
  public abstract void setFunctionModel(@Nullable DigitalWalletView.WalletResources functionModel);

  @Nullable
  public DigitalWalletView.WalletResources getFunctionModel() {
    return functionModel;
  }

  public abstract void setWalletViewModel(@Nullable WalletControlsHolder walletViewModel);

  @Nullable
  public WalletControlsHolder getWalletViewModel() {
    return walletViewModel;
  }
}
