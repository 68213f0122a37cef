/*
 * Data-binding base for the mnemonic backup layout: it holds the tvOkGoAhead view and a bindable
 * MnemonicViewModel, while a concrete subclass supplies setViewModel. Every inflate overload ends
 * in ViewDataBinding.inflateInternal with backup_mnemonic_activity. Every bind overload ends in
 * ViewDataBinding.bind for that same layout, so the data-binding library picks the concrete class
 * from the layout id. Overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.welnovel.messenger.web.R;

public abstract class BackupMnemonicActivityBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvOkGoAhead;

  /**
   * Protected so the subclass can store what setViewModel receives; getViewModel returns it
   * unchanged and gives null until a model is set.
   */
  @Bindable
  protected org.welnovel.ui.logins.model.MnemonicViewModel viewModel;

  protected BackupMnemonicActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvOkGoAhead) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvOkGoAhead = tvOkGoAhead;
  }

  /**
   * Abstract because storing the model and applying it to views happens in the subclass for this
   * layout.
   */
  public abstract void setViewModel(
      @Nullable org.welnovel.ui.logins.model.MnemonicViewModel viewModel);

  @Nullable
  public org.welnovel.ui.logins.model.MnemonicViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static BackupMnemonicActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BackupMnemonicActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BackupMnemonicActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BackupMnemonicActivityBinding>inflateInternal(inflater, R.layout.backup_mnemonic_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BackupMnemonicActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BackupMnemonicActivityBinding>inflateInternal(inflater, R.layout.backup_mnemonic_activity, null, false, component);
  }

  public static BackupMnemonicActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BackupMnemonicActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The library result is typed as the base ViewDataBinding, so this cast holds only when the
    // view was inflated from backup_mnemonic_activity.
    return (BackupMnemonicActivityBinding)bind(component, view, R.layout.backup_mnemonic_activity);
  }
}
