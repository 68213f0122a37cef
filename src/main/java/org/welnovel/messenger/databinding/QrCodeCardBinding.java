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

/**
 * View binding for R.layout.qr_code_card, the card QrCodeHelper draws into a saved image: avatar,
 * name, username, QR image and date under the root LinearLayout (also reachable as root).
 */
public final class QrCodeCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final BackupImageView avatar;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView usernameText;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final TextView dateText;

  private QrCodeCardBinding(@NonNull LinearLayout root, @NonNull BackupImageView avatar,
      @NonNull TextView nameText, @NonNull TextView usernameText, @NonNull ImageView qrCodeImage,
      @NonNull TextView dateText) {
    this.root = root;
    this.avatar = avatar;
    this.nameText = nameText;
    this.usernameText = usernameText;
    this.qrCodeImage = qrCodeImage;
    this.dateText = dateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static QrCodeCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatar;
      BackupImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }
      id = R.id.usernameText;
      TextView usernameText = ViewBindings.findChildViewById(rootView, id);
      if (usernameText == null) {
        break missingId;
      }
      id = R.id.qrCodeImage;
      ImageView qrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImage == null) {
        break missingId;
      }
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }
      return new QrCodeCardBinding((LinearLayout) rootView, avatar, nameText, usernameText,
          qrCodeImage, dateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrCodeCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_code_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
