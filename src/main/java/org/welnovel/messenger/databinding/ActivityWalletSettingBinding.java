/*
 * Typed handle for the wallet settings layout under the data binding library. The static `inflate`
 * and `bind` methods pass the work to `ViewDataBinding`, which builds or attaches views for
 * `activity_wallet_setting` and returns an instance of this type. Two bindable model fields hold
 * the view model and the resource set the layout reads. The setters are abstract, so the
 * implementing subclass decides how a new value leads to a rebind; the getters return the stored
 * value, which is null until a setter runs.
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
import org.welnovel.ui.myviews.DotCounterView;
import org.welnovel.ui.wallet.WalletSettingActivity.SettingResources;
import org.welnovel.ui.wallet.viewModel.WalletSettingViewModel;

/**
 * @Description: 钱包设置页面
 */
public abstract class ActivityWalletSettingBinding extends ViewDataBinding {

  @NonNull
  public final DotCounterView dotCounterView;


  /**
   * Protected so the subclass's setter can store the value before it requests a rebind.
   */
  @Bindable
  protected WalletSettingViewModel walletSettingViewModel;

  @Bindable
  protected SettingResources settingsModel;

  protected ActivityWalletSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DotCounterView dotView) {
    super(_bindingComponent, _root, _localFieldCount);
    // `dotCounterView` is fixed at construction; both model fields start out null.
    this.dotCounterView = dotView;
  }

  @NonNull
  public static ActivityWalletSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null as the container, so the view is neither attached nor given layout parameters
    // from a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityWalletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWalletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `inflateInternal` both inflates and binds; with `attachToRoot` true the new tree is added to
    // `root`, otherwise `root` only supplies layout parameters.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_wallet_setting, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityWalletSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_wallet_setting, null, false, component);
  }

  public static ActivityWalletSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWalletSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated; the cast assumes the view is the root of an
    // `activity_wallet_setting` layout.
    return (ActivityWalletSettingBinding)ViewDataBinding.bind(component, view, R.layout.activity_wallet_setting);
  }

  @Nullable
  public WalletSettingViewModel getWalletSettingViewModel() {
    return walletSettingViewModel;
  }

  @Nullable
  public SettingResources getSettingsModel() {
    return settingsModel;
  }

  /**
   * Overwrites any earlier model; passing null clears it.
   */
  public abstract void setWalletSettingViewModel(@Nullable WalletSettingViewModel walletSettingViewModel);

  public abstract void setSettingsModel(@Nullable SettingResources settingsModel);
}
