/*
 * Data-binding base for the new_wallet_asset layout. It exposes ten views: five action TextViews,
 * the amount TextView, an ImageView, a ConstraintLayout and two plain View regions. It also holds
 * two bindable variables, an AssetViewModel and a DigitalWalletView.WalletResources; the concrete
 * subclass for this layout implements their setters, and the getters here just return what was
 * stored. The inflate and bind overloads all route through ViewDataBinding with
 * R.layout.new_wallet_asset, using DataBindingUtil.getDefaultComponent() unless a component is
 * passed in.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

public abstract class NewWalletAssetBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnDeposit;

  @NonNull
  public final TextView btnPwdRp;

  @NonNull
  public final TextView btnReceive;

  @NonNull
  public final TextView btnScan;

  @NonNull
  public final TextView btnWithDraw;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast; viewWalletTop
   * below is the same.
   */
  @NonNull
  public final View functionBackgroundLayout;

  @NonNull
  public final ConstraintLayout layoutAsset;

  @NonNull
  public final ImageView showAmount;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final View viewWalletTop;

  /**
   * Written by the subclass's setMainViewModel; stays null until that is called.
   */
  @Bindable
  protected org.welnovel.ui.main.DigitalWalletView.WalletResources mainViewModel;

  @Bindable
  protected org.welnovel.ui.wallet.viewModel.AssetViewModel walletViewModel;

  /**
   * _localFieldCount is forwarded to ViewDataBinding, which sizes its observed-field slots from
   * it; the views arrive in the same order as the fields above.
   */
  protected NewWalletAssetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnDeposit, TextView btnPwdRp, TextView btnReceive, TextView btnScan,
      TextView btnWithDraw, View functionBackgroundLayout, ConstraintLayout layoutAsset,
      ImageView showAmount, TextView tvAmount, View viewWalletTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeposit = btnDeposit;
    this.btnPwdRp = btnPwdRp;
    this.btnReceive = btnReceive;
    this.btnScan = btnScan;
    this.btnWithDraw = btnWithDraw;
    this.functionBackgroundLayout = functionBackgroundLayout;
    this.layoutAsset = layoutAsset;
    this.showAmount = showAmount;
    this.tvAmount = tvAmount;
    this.viewWalletTop = viewWalletTop;
  }

  /**
   * Abstract, so storing the value and reflecting it in the views is left to the concrete binding
   * for this layout.
   */
  public abstract void setWalletViewModel(
      @Nullable org.welnovel.ui.wallet.viewModel.AssetViewModel walletViewModel);

  @Nullable
  public org.welnovel.ui.wallet.viewModel.AssetViewModel getWalletViewModel() {
    return walletViewModel;
  }

  public abstract void setMainViewModel(
      @Nullable org.welnovel.ui.main.DigitalWalletView.WalletResources mainViewModel);

  @Nullable
  public org.welnovel.ui.main.DigitalWalletView.WalletResources getMainViewModel() {
    return mainViewModel;
  }

  @NonNull
  public static NewWalletAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same as the four-argument form with the default component; attachToRoot true adds the inflated
   * view to root.
   */
  @NonNull
  public static NewWalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NewWalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NewWalletAssetBinding>inflateInternal(inflater, R.layout.new_wallet_asset, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static NewWalletAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NewWalletAssetBinding>inflateInternal(inflater, R.layout.new_wallet_asset, null, false, component);
  }

  public static NewWalletAssetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NewWalletAssetBinding bind(@NonNull View view, @Nullable Object component) {
    // bind returns the generic ViewDataBinding, so this cast holds only for a view inflated from
    // new_wallet_asset.
    return (NewWalletAssetBinding)bind(component, view, R.layout.new_wallet_asset);
  }
}
