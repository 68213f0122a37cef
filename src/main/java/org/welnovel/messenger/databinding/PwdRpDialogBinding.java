/*
 * Gives typed access to the pwd_rp_dialog layout. Both inflate overloads build it from
 * pwd_rp_dialog without attaching it and pass it to bind. bind looks up six views below the root,
 * including a BackupImageView and an RpOpenAnimView, and throws on the first missing id. Otherwise
 * it casts the root to LinearLayout and builds the binding.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.pwdRp.RpOpenAnimView;

/**
 * View binding for pwd_rp_dialog: the open dialog of a password red packet (sender, greeting, open and close buttons, the coin that spins while it opens).
 */
public final class PwdRpDialogBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView ivAvatar;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvMessage;

  /**
   * An RpOpenAnimView, so the view under this id must be that class or a subclass.
   */
  @NonNull
  public final RpOpenAnimView animView;

  /**
   * btnOpen and btnClose are ImageViews, not Buttons, so any click handling is set on them by the
   * caller.
   */
  @NonNull
  public final ImageView btnOpen;

  @NonNull
  public final ImageView btnClose;

  /**
   * Private. It receives the views in the same order bind looks them up.
   */
  private PwdRpDialogBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView ivAvatar, @NonNull TextView tvSender, @NonNull TextView tvMessage, @NonNull RpOpenAnimView animView, @NonNull ImageView btnOpen, @NonNull ImageView btnClose) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvSender = tvSender;
    this.tvMessage = tvMessage;
    this.animView = animView;
    this.btnOpen = btnOpen;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, no attach: the root comes back detached and is added later by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind then casts.
    View root = inflater.inflate(R.layout.pwd_rp_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpDialogBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and break on the first miss. For example, if animView is
    // missing, three lookups succeed, id is R.id.animView at the break, and btnOpen and btnClose
    // are never searched for.
    missingId: {
      id = R.id.ivAvatar;
      BackupImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvSender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.animView;
      RpOpenAnimView animView = ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        break missingId;
      }

      id = R.id.btnOpen;
      ImageView btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new PwdRpDialogBinding((LinearLayout) rootView, ivAvatar, tvSender, tvMessage, animView, btnOpen, btnClose);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
