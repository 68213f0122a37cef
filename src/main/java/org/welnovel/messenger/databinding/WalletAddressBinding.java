/*
 * Declares the data-binding contract for the activity_wallet_address layout: one RecyclerView
 * reference and two bindable view model slots, an AddressListViewModel and a
 * SelectAddressViewModel. The class is abstract and leaves the setters to a subclass. The static
 * inflate and bind methods ask the data binding runtime for the binding tied to that layout id and
 * return it cast to this type. Overloads without a component fall back to DataBindingUtil's
 * default component.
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
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.wallet.viewModel.AddressListViewModel;
import org.welnovel.ui.wallet.viewModel.SelectAddressViewModel;

public abstract class WalletAddressBinding extends ViewDataBinding {
  @NonNull public final RecyclerView addressList;

  /**
   * Protected so a subclass's setter can store it. The getter only reads it back and returns null
   * until a setter has run.
   */
  @Bindable protected AddressListViewModel walletViewModel;

  @Bindable protected SelectAddressViewModel addressViewModel;

  /**
   * _localFieldCount sizes the base class's table of observable registrations for this binding.
   */
  protected WalletAddressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView addressList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addressList = addressList;
  }

  public abstract void setWalletViewModel(@Nullable AddressListViewModel walletViewModel);

  @Nullable
  public AddressListViewModel getWalletViewModel() {
    return walletViewModel;
  }

  public abstract void setAddressViewModel(@Nullable SelectAddressViewModel addressViewModel);

  @Nullable
  public SelectAddressViewModel getAddressViewModel() {
    return addressViewModel;
  }

  @NonNull
  public static WalletAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WalletAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static WalletAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id and returns the binding the runtime produces for
    // it; root and attachToRoot are forwarded unchanged.
    return inflateInternal(inflater, R.layout.activity_wallet_address, root, attachToRoot, component);
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static WalletAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no root and no attaching, so the view is left detached.
    return inflateInternal(inflater, R.layout.activity_wallet_address, null, false, component);
  }

  public static WalletAddressBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static WalletAddressBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from activity_wallet_address.
    return (WalletAddressBinding)ViewDataBinding.bind(component, view, R.layout.activity_wallet_address);
  }
}
