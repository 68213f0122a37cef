/*
 * Binds pwd_rp_send, a FrameLayout-rooted screen, to twenty-six typed child views. These are plain
 * views and containers, text labels, three EditText inputs, a custom RpPwdView and a LoadingView.
 * inflate inflates the layout and delegates to bind, which finds every child by id in a fixed
 * order and either builds the binding or throws. The binding keeps no state beyond these final
 * references. Reading the inputs, showing errors and toggling loading are all done by the caller
 * through the fields.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.myviews.LoadingView;
import org.welnovel.ui.pwdRp.RpPwdView;

/**
 * View binding for pwd_rp_send: the send screen of a password red packet (kind, share count, amount and coin, who may open it, its password, greeting, total).
 */
public final class PwdRpSendBinding implements ViewBinding {
  /**
   * Outermost view. Here the root is a FrameLayout and bind casts to that type, so changing the
   * layout's top element means changing this type too.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so only View members are available without a cast.
   */
  @NonNull
  public final View headerBackground;

  /**
   * A container typed as FrameLayout; any content placed in it at run time comes from the caller.
   */
  @NonNull
  public final FrameLayout actionBarContainer;

  @NonNull
  public final TextView rpTypeText;

  @NonNull
  public final LinearLayout countContainer;

  @NonNull
  public final TextView countLabel;

  /**
   * Typed as EditText, so the caller reads the count as text and must parse it itself.
   */
  @NonNull
  public final EditText rpCountEditTextView;

  @NonNull
  public final TextView countUnitText;

  @NonNull
  public final LinearLayout amountContainer;

  @NonNull
  public final TextView amountLabel;

  /**
   * Amount input, read as text like the count field; parsing and range checks are left to the
   * caller.
   */
  @NonNull
  public final EditText rpAmountEditTextView;

  @NonNull
  public final TextView coinSelectText;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final LinearLayout scopeContainer;

  @NonNull
  public final TextView scopeLabel;

  @NonNull
  public final TextView scopeText;

  /**
   * Found as a LinearLayout, so changing its visibility also affects any children the layout nests
   * inside it.
   */
  @NonNull
  public final LinearLayout passwordContainer;

  @NonNull
  public final TextView passwordLabel;

  /**
   * If the view under this id is not an RpPwdView, the assignment in bind throws
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final RpPwdView passwordView;

  @NonNull
  public final TextView customPwdButton;

  /**
   * Third EditText of the screen, read through getText like the two number inputs.
   */
  @NonNull
  public final EditText titleEditText;

  @NonNull
  public final TextView totalAmountText;

  @NonNull
  public final TextView coinSymbolText;

  /**
   * Always present once bound; whether it shows anything is controlled by the caller, not the
   * binding.
   */
  @NonNull
  public final TextView errorText;

  /**
   * Declared as a TextView; any click handling is set by the caller.
   */
  @NonNull
  public final TextView sendButton;

  @NonNull
  public final TextView tipText;

  /**
   * Custom LoadingView found like any other child; showing or hiding it is up to the caller.
   */
  @NonNull
  public final LoadingView loadingView;

  /**
   * Private; only bind calls it, after each of the twenty-six lookups has returned a non-null
   * view.
   */
  private PwdRpSendBinding(@NonNull FrameLayout rootView, @NonNull View headerBackground, @NonNull FrameLayout actionBarContainer, @NonNull TextView rpTypeText, @NonNull LinearLayout countContainer, @NonNull TextView countLabel, @NonNull EditText rpCountEditTextView, @NonNull TextView countUnitText, @NonNull LinearLayout amountContainer, @NonNull TextView amountLabel, @NonNull EditText rpAmountEditTextView, @NonNull TextView coinSelectText, @NonNull TextView balanceText, @NonNull LinearLayout scopeContainer, @NonNull TextView scopeLabel, @NonNull TextView scopeText, @NonNull LinearLayout passwordContainer, @NonNull TextView passwordLabel, @NonNull RpPwdView passwordView, @NonNull TextView customPwdButton, @NonNull EditText titleEditText, @NonNull TextView totalAmountText, @NonNull TextView coinSymbolText, @NonNull TextView errorText, @NonNull TextView sendButton, @NonNull TextView tipText, @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.headerBackground = headerBackground;
    this.actionBarContainer = actionBarContainer;
    this.rpTypeText = rpTypeText;
    this.countContainer = countContainer;
    this.countLabel = countLabel;
    this.rpCountEditTextView = rpCountEditTextView;
    this.countUnitText = countUnitText;
    this.amountContainer = amountContainer;
    this.amountLabel = amountLabel;
    this.rpAmountEditTextView = rpAmountEditTextView;
    this.coinSelectText = coinSelectText;
    this.balanceText = balanceText;
    this.scopeContainer = scopeContainer;
    this.scopeLabel = scopeLabel;
    this.scopeText = scopeText;
    this.passwordContainer = passwordContainer;
    this.passwordLabel = passwordLabel;
    this.passwordView = passwordView;
    this.customPwdButton = customPwdButton;
    this.titleEditText = titleEditText;
    this.totalAmountText = totalAmountText;
    this.coinSymbolText = coinSymbolText;
    this.errorText = errorText;
    this.sendButton = sendButton;
    this.tipText = tipText;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpSendBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated without container layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation, with parent used for layout params only. addView attaches the root
    // afterwards when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pwd_rp_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order from headerBackground to loadingView and stop at the first one
   * missing. If a layout lacks both tipText and loadingView, only tipText is reported, since id is
   * left at R.id.tipText when the block is exited. A layout change can therefore surface several
   * missing ids, one per run.
   */
  @NonNull
  public static PwdRpSendBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.headerBackground;
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.actionBarContainer;
      FrameLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.rpTypeText;
      TextView rpTypeText = ViewBindings.findChildViewById(rootView, id);
      if (rpTypeText == null) {
        break missingId;
      }

      id = R.id.countContainer;
      LinearLayout countContainer = ViewBindings.findChildViewById(rootView, id);
      if (countContainer == null) {
        break missingId;
      }

      id = R.id.countLabel;
      TextView countLabel = ViewBindings.findChildViewById(rootView, id);
      if (countLabel == null) {
        break missingId;
      }

      id = R.id.rpCountEditTextView;
      EditText rpCountEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (rpCountEditTextView == null) {
        break missingId;
      }

      id = R.id.countUnitText;
      TextView countUnitText = ViewBindings.findChildViewById(rootView, id);
      if (countUnitText == null) {
        break missingId;
      }

      id = R.id.amountContainer;
      LinearLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.amountLabel;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      id = R.id.rpAmountEditTextView;
      EditText rpAmountEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (rpAmountEditTextView == null) {
        break missingId;
      }

      id = R.id.coinSelectText;
      TextView coinSelectText = ViewBindings.findChildViewById(rootView, id);
      if (coinSelectText == null) {
        break missingId;
      }

      id = R.id.balanceText;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.scopeContainer;
      LinearLayout scopeContainer = ViewBindings.findChildViewById(rootView, id);
      if (scopeContainer == null) {
        break missingId;
      }

      id = R.id.scopeLabel;
      TextView scopeLabel = ViewBindings.findChildViewById(rootView, id);
      if (scopeLabel == null) {
        break missingId;
      }

      id = R.id.scopeText;
      TextView scopeText = ViewBindings.findChildViewById(rootView, id);
      if (scopeText == null) {
        break missingId;
      }

      id = R.id.passwordContainer;
      LinearLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.passwordLabel;
      TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabel == null) {
        break missingId;
      }

      id = R.id.passwordView;
      RpPwdView passwordView = ViewBindings.findChildViewById(rootView, id);
      if (passwordView == null) {
        break missingId;
      }

      id = R.id.customPwdButton;
      TextView customPwdButton = ViewBindings.findChildViewById(rootView, id);
      if (customPwdButton == null) {
        break missingId;
      }

      id = R.id.titleEditText;
      EditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.totalAmountText;
      TextView totalAmountText = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountText == null) {
        break missingId;
      }

      id = R.id.coinSymbolText;
      TextView coinSymbolText = ViewBindings.findChildViewById(rootView, id);
      if (coinSymbolText == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The FrameLayout cast is the last check and
      // throws ClassCastException on any other root type.
      return new PwdRpSendBinding((FrameLayout) rootView, headerBackground, actionBarContainer, rpTypeText, countContainer, countLabel, rpCountEditTextView, countUnitText, amountContainer, amountLabel, rpAmountEditTextView, coinSelectText, balanceText, scopeContainer, scopeLabel, scopeText, passwordContainer, passwordLabel, passwordView, customPwdButton, titleEditText, totalAmountText, coinSymbolText, errorText, sendButton, tipText, loadingView);
    }
    // Full resource name of the last id tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
