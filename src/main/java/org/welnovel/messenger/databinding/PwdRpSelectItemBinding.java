/*
 * Binds pwd_rp_select_item to three typed child views, an icon and two texts, under a LinearLayout
 * root. inflate produces the view tree and bind collects the children one lookup at a time,
 * failing on the first absent one.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding for pwd_rp_select_item: one coin of the pick sheet.
 */
public final class PwdRpSelectItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView balance;

  private PwdRpSelectItemBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView icon, @NonNull TextView name, @NonNull TextView balance) {
    this.rootView = rootView;
    this.icon = icon;
    this.name = name;
    this.balance = balance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params. addView attaches it when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.pwd_rp_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpSelectItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run icon, name, balance. If icon is found but name is not, id is R.id.name when the
    // block is left, and the exception names it.
    missingId: {
      id = R.id.icon;
      BackupImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      // The cast comes last, so a missing child is reported before a wrong root type would raise
      // ClassCastException.
      return new PwdRpSelectItemBinding((LinearLayout) rootView, icon, name, balance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
