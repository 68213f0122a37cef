/*
 * Binds the password step of the log-in flow from an already inflated root: app name, subtitle,
 * label, two password fields each paired with a hint frame, a prompt text and a next button. There
 * is no inflate here, so the caller inflates the layout and passes its root to bind. bind checks
 * all nine children in order and returns a binding only if each is present; otherwise it throws,
 * naming the first missing id. Callers then read or edit these views directly, since the binding
 * holds no state of its own beyond the references.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.messenger.web.R;

/**
 * Typed view references for layout_set_password.xml, the password step of the log-in flow.
 */
public final class SetPasswordBinding implements ViewBinding {
  /**
   * Typed as a plain View and never cast, so this binding accepts a root of any layout type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvPasswordLabel;

  /**
   * The hint frame for the first password field; flConfirmHint plays the same part for the confirm
   * field.
   */
  @NonNull
  public final FrameLayout flOldPwdHint;

  /**
   * EditTextBoldCursor is the project's own text field type; bind requires the view under this id
   * to be one.
   */
  @NonNull
  public final EditTextBoldCursor etOldPwd;

  @NonNull
  public final FrameLayout flConfirmHint;

  @NonNull
  public final EditTextBoldCursor etConfirm;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvNext;

  private SetPasswordBinding(@NonNull View rootView,
      @NonNull TextView tvAppName,
      @NonNull TextView tvSubtitle,
      @NonNull TextView tvPasswordLabel,
      @NonNull FrameLayout flOldPwdHint,
      @NonNull EditTextBoldCursor etOldPwd,
      @NonNull FrameLayout flConfirmHint,
      @NonNull EditTextBoldCursor etConfirm,
      @NonNull TextView tvPrompt,
      @NonNull TextView tvNext) {
    this.rootView = rootView;
    this.tvAppName = tvAppName;
    this.tvSubtitle = tvSubtitle;
    this.tvPasswordLabel = tvPasswordLabel;
    this.flOldPwdHint = flOldPwdHint;
    this.etOldPwd = etOldPwd;
    this.flConfirmHint = flConfirmHint;
    this.etConfirm = etConfirm;
    this.tvPrompt = tvPrompt;
    this.tvNext = tvNext;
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
  public static SetPasswordBinding bind(@NonNull View rootView) {
    // Each step sets id before looking the view up. If etOldPwd is absent, id stays R.id.etOldPwd
    // and the message names it, while flConfirmHint and the later views are not searched.
    int id;
    missingId: {
      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // The label and both fields are required, so a layout variant without the confirm field
      // cannot be bound by this class.
      id = R.id.tvPasswordLabel;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.flOldPwdHint;
      FrameLayout flOldPwdHint = ViewBindings.findChildViewById(rootView, id);
      if (flOldPwdHint == null) {
        break missingId;
      }

      id = R.id.etOldPwd;
      EditTextBoldCursor etOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (etOldPwd == null) {
        break missingId;
      }

      id = R.id.flConfirmHint;
      FrameLayout flConfirmHint = ViewBindings.findChildViewById(rootView, id);
      if (flConfirmHint == null) {
        break missingId;
      }

      id = R.id.etConfirm;
      EditTextBoldCursor etConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etConfirm == null) {
        break missingId;
      }

      id = R.id.tvPrompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      id = R.id.tvNext;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed, so each @NonNull field holds a real view.
      return new SetPasswordBinding(rootView, tvAppName, tvSubtitle, tvPasswordLabel, flOldPwdHint, etOldPwd, flConfirmHint, etConfirm, tvPrompt, tvNext);
    }
    // Reached only through a break; getResourceName turns the numeric id into the
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
