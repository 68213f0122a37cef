/*
 * Wraps an inflated log-in method layout in typed references: a background view, two layout
 * groups, the sign-in option buttons and the sign-up texts. bind looks up all eleven ids in order
 * and builds the binding through the private constructor only when each one is present; otherwise
 * it throws, naming the first missing id. Nothing here attaches listeners or changes visibility;
 * callers do that through the public fields.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for login_method_view.xml, the choice of log-in methods.
 */
public final class LoginMethodViewBinding implements ViewBinding {
  /**
   * The view passed to bind, returned unchanged by getRoot.
   */
  @NonNull
  private final View rootView;

  /**
   * Declared as a plain View, so a view of any class under this id is accepted.
   */
  @NonNull
  public final View loginBackground;

  @NonNull
  public final LinearLayout mainLoginLayout;

  @NonNull
  public final TextView mobileLoginButton;

  @NonNull
  public final TextView usernameLoginButton;

  @NonNull
  public final TextView walletLoginButton;

  @NonNull
  public final LinearLayout otherLoginLayout;

  @NonNull
  public final TextView googleLoginButton;

  @NonNull
  public final TextView appleLoginButton;

  @NonNull
  public final TextView otherMethodsButton;

  @NonNull
  public final TextView signUpButton;

  @NonNull
  public final TextView createAccountText;

  /**
   * Private, so every instance comes from bind with all eleven views already found.
   */
  private LoginMethodViewBinding(@NonNull View rootView,
      @NonNull View loginBackground,
      @NonNull LinearLayout mainLoginLayout,
      @NonNull TextView mobileLoginButton,
      @NonNull TextView usernameLoginButton,
      @NonNull TextView walletLoginButton,
      @NonNull LinearLayout otherLoginLayout,
      @NonNull TextView googleLoginButton,
      @NonNull TextView appleLoginButton,
      @NonNull TextView otherMethodsButton,
      @NonNull TextView signUpButton,
      @NonNull TextView createAccountText) {
    this.rootView = rootView;
    this.loginBackground = loginBackground;
    this.mainLoginLayout = mainLoginLayout;
    this.mobileLoginButton = mobileLoginButton;
    this.usernameLoginButton = usernameLoginButton;
    this.walletLoginButton = walletLoginButton;
    this.otherLoginLayout = otherLoginLayout;
    this.googleLoginButton = googleLoginButton;
    this.appleLoginButton = appleLoginButton;
    this.otherMethodsButton = otherMethodsButton;
    this.signUpButton = signUpButton;
    this.createAccountText = createAccountText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static LoginMethodViewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after an early break it names the missing view.
    int id;
    // A lookup that returns null breaks out of this block at once; only when every view is found
    // does the return at the end of the block run.
    missingId: {
      id = R.id.loginBackground;
      // The result takes its type from the assignment, so a view of the wrong class under one of
      // the typed ids below throws ClassCastException, not the missing-view error.
      View loginBackground = ViewBindings.findChildViewById(rootView, id);
      if (loginBackground == null) {
        break missingId;
      }

      id = R.id.mainLoginLayout;
      LinearLayout mainLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLoginLayout == null) {
        break missingId;
      }

      id = R.id.mobileLoginButton;
      TextView mobileLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (mobileLoginButton == null) {
        break missingId;
      }

      id = R.id.usernameLoginButton;
      TextView usernameLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (usernameLoginButton == null) {
        break missingId;
      }

      id = R.id.walletLoginButton;
      TextView walletLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (walletLoginButton == null) {
        break missingId;
      }

      id = R.id.otherLoginLayout;
      LinearLayout otherLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLoginLayout == null) {
        break missingId;
      }

      id = R.id.googleLoginButton;
      TextView googleLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginButton == null) {
        break missingId;
      }

      id = R.id.appleLoginButton;
      TextView appleLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (appleLoginButton == null) {
        break missingId;
      }

      id = R.id.otherMethodsButton;
      TextView otherMethodsButton = ViewBindings.findChildViewById(rootView, id);
      if (otherMethodsButton == null) {
        break missingId;
      }

      id = R.id.signUpButton;
      TextView signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      id = R.id.createAccountText;
      TextView createAccountText = ViewBindings.findChildViewById(rootView, id);
      if (createAccountText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new LoginMethodViewBinding(rootView, loginBackground, mainLoginLayout, mobileLoginButton, usernameLoginButton, walletLoginButton, otherLoginLayout, googleLoginButton, appleLoginButton, otherMethodsButton, signUpButton, createAccountText);
    }
    // Turns the failing id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view; the ids after it are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
