/*
 * Binds the wallet password dialog layout, a ConstraintLayout containing a PasswordInput and a
 * title TextView. bind resolves passwordInput first, then the title id, which is taken from the
 * org.litepal R class rather than the app's own. It builds the binding only when both views are
 * present and otherwise throws with the missing id's name.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.myviews.pwlib.PasswordInput;

public final class DialogWalletPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PasswordInput passwordInput;

  @NonNull
  public final TextView title;

  private DialogWalletPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull PasswordInput passwordInput, @NonNull TextView title) {
    this.rootView = rootView;
    this.passwordInput = passwordInput;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWalletPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since the root is added to it by hand after
   * inflation.
   */
  @NonNull
  public static DialogWalletPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_wallet_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWalletPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.passwordInput;
      PasswordInput passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = org.litepal.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to hold.
      return new DialogWalletPasswordBinding((ConstraintLayout) rootView, passwordInput, title);
    }
    // The name is resolved through the root's resources, so the message shows the full
    // package:type/entry of whichever id failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
