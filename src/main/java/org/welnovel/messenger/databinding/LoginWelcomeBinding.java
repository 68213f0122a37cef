/*
 * Holds the views of the log-in welcome screen so callers reach them as typed fields instead of
 * repeated lookups. The only way in is bind, which takes a root that was already inflated
 * elsewhere and looks up the header, the welcome, user-name and tip texts and the start button. It
 * then hands all five to the private constructor, so a built binding has every field set and
 * final.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for layout_login_welcome.xml, the welcome screen of the log-in flow.
 */
public final class LoginWelcomeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View headerView;

  @NonNull
  public final TextView tvWelcome;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView btnStart;

  /**
   * Private, so every instance comes from bind after all five lookups have succeeded.
   */
  private LoginWelcomeBinding(@NonNull View rootView,
      @NonNull View headerView,
      @NonNull TextView tvWelcome,
      @NonNull TextView tvUserName,
      @NonNull TextView tvTip,
      @NonNull TextView btnStart) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.tvWelcome = tvWelcome;
    this.tvUserName = tvUserName;
    this.tvTip = tvTip;
    this.btnStart = btnStart;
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
  public static LoginWelcomeBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a failed lookup breaks out to the throw below while id still holds the id
    // that failed. For example, if tvUserName is missing, the first two lookups succeed, id is
    // R.id.tvUserName at the break, and the message ends in that id's full resource name, in
    // package:id/tvUserName form.
    missingId: {
      id = R.id.headerView;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.btnStart;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      return new LoginWelcomeBinding(rootView, headerView, tvWelcome, tvUserName, tvTip, btnStart);
    }
    // Reached only through a break. The local String may share the label's name because Java keeps
    // labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
