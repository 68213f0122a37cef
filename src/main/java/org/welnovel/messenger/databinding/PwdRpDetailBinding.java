/*
 * Gives typed access to the pwd_rp_detail screen. inflate builds it from pwd_rp_detail without
 * attaching it and passes it to bind. bind looks up eleven views below the root in a fixed order,
 * among them a BackupImageView avatar and a RecyclerListView for the records. It throws on the
 * first missing id, and otherwise casts the root to LinearLayout and builds the binding.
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
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * View binding for pwd_rp_detail: a password red packet's detail (sender, greeting, the share taken, status, the shares list).
 */
public final class PwdRpDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * ivAvatar also occurs as an id in pwd_rp_dialog. Each lookup is scoped to its own root, so the
   * two never mix.
   */
  @NonNull
  public final BackupImageView ivAvatar;

  @NonNull
  public final TextView tvSender;

  @NonNull
  public final TextView tvMessage;

  /**
   * A LinearLayout container that is looked up by itself. tvAmount and tvSymbol are found from the
   * root, wherever they sit in the tree.
   */
  @NonNull
  public final LinearLayout amountContainer;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvSymbol;

  @NonNull
  public final TextView tvWallet;

  @NonNull
  public final TextView tvViewPwd;

  @NonNull
  public final TextView tvStatus;

  /**
   * A RecyclerListView, so the view under this id must be of that class; the caller attaches an
   * adapter to it.
   */
  @NonNull
  public final RecyclerListView rvRecords;

  @NonNull
  public final TextView tvTip;

  /**
   * Receives the views in the same order bind finds them. Only bind calls it.
   */
  private PwdRpDetailBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView ivAvatar, @NonNull TextView tvSender, @NonNull TextView tvMessage, @NonNull LinearLayout amountContainer, @NonNull TextView tvAmount, @NonNull TextView tvSymbol, @NonNull TextView tvWallet, @NonNull TextView tvViewPwd, @NonNull TextView tvStatus, @NonNull RecyclerListView rvRecords, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.tvSender = tvSender;
    this.tvMessage = tvMessage;
    this.amountContainer = amountContainer;
    this.tvAmount = tvAmount;
    this.tvSymbol = tvSymbol;
    this.tvWallet = tvWallet;
    this.tvViewPwd = tvViewPwd;
    this.tvStatus = tvStatus;
    this.rvRecords = rvRecords;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root, not the parent.
    View root = inflater.inflate(R.layout.pwd_rp_detail, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before it runs. For example, if tvStatus is missing, eight lookups
    // succeed, the break comes with id equal to R.id.tvStatus, and rvRecords and tvTip are
    // skipped.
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

      id = R.id.amountContainer;
      LinearLayout amountContainer = ViewBindings.findChildViewById(rootView, id);
      if (amountContainer == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvSymbol;
      TextView tvSymbol = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbol == null) {
        break missingId;
      }

      id = R.id.tvWallet;
      TextView tvWallet = ViewBindings.findChildViewById(rootView, id);
      if (tvWallet == null) {
        break missingId;
      }

      id = R.id.tvViewPwd;
      TextView tvViewPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvViewPwd == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.rvRecords;
      // Assigned as a RecyclerListView through the generic return, so a view of another type under
      // this id throws ClassCastException.
      RecyclerListView rvRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvRecords == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new PwdRpDetailBinding((LinearLayout) rootView, ivAvatar, tvSender, tvMessage, amountContainer, tvAmount, tvSymbol, tvWallet, tvViewPwd, tvStatus, rvRecords, tvTip);
    }
    // Reached only by a break. id is still the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
