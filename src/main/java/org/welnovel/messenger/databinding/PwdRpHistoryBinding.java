/*
 * Binds the pwd_rp_history layout to typed fields. inflate builds the view tree and hands its root
 * to bind. bind finds each of twelve child views by id, then either builds the binding or throws.
 * Callers then use the public fields and getRoot. An instance holds only final references into one
 * inflated tree, so it never switches to another tree.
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
 * View binding for pwd_rp_history: a year of sent or received password red packets with its totals.
 */
public final class PwdRpHistoryBinding implements ViewBinding {
  /**
   * Outermost view of the layout, kept private and exposed through getRoot. bind casts the given
   * root to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView avatarView;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final TextView totalTitleText;

  @NonNull
  public final TextView totalAmountText;

  @NonNull
  public final TextView currencyText;

  @NonNull
  public final TextView sendCountText;

  /**
   * Bound as a LinearLayout, so hiding it also hides every view the layout nests inside it.
   */
  @NonNull
  public final LinearLayout receiveInfoLayout;

  @NonNull
  public final TextView receiveLabelText;

  @NonNull
  public final TextView receiveCountText;

  @NonNull
  public final TextView bestLuckLabelText;

  @NonNull
  public final TextView bestLuckCountText;

  /**
   * The binding only finds this list; its adapter and layout manager are set by the caller.
   */
  @NonNull
  public final RecyclerListView listView;

  /**
   * Private, so instances come only from bind, directly or through inflate, after every argument
   * was found non-null.
   */
  private PwdRpHistoryBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView avatarView, @NonNull TextView yearText, @NonNull TextView totalTitleText, @NonNull TextView totalAmountText, @NonNull TextView currencyText, @NonNull TextView sendCountText, @NonNull LinearLayout receiveInfoLayout, @NonNull TextView receiveLabelText, @NonNull TextView receiveCountText, @NonNull TextView bestLuckLabelText, @NonNull TextView bestLuckCountText, @NonNull RecyclerListView listView) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.yearText = yearText;
    this.totalTitleText = totalTitleText;
    this.totalAmountText = totalAmountText;
    this.currencyText = currencyText;
    this.sendCountText = sendCountText;
    this.receiveInfoLayout = receiveInfoLayout;
    this.receiveLabelText = receiveLabelText;
    this.receiveCountText = receiveCountText;
    this.bestLuckLabelText = bestLuckLabelText;
    this.bestLuckCountText = bestLuckCountText;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays
   * unattached.
   */
  @NonNull
  public static PwdRpHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so the root's layout params suit that container, but always
   * inflates detached. Attaching happens afterwards with addView, so bind sees the same root
   * either way. A true attachToParent requires a non-null parent, or addView runs on null and
   * throws NullPointerException.
   */
  @NonNull
  public static PwdRpHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pwd_rp_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child under rootView in field order and stops at the first one absent.
   * The labeled block lets a failed lookup jump to the throw with id still set to the id that
   * failed. For example, if avatarView and yearText are found but totalTitleText is not, id is
   * R.id.totalTitleText and the message names it.
   */
  @NonNull
  public static PwdRpHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatarView;
      BackupImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.yearText;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      id = R.id.totalTitleText;
      TextView totalTitleText = ViewBindings.findChildViewById(rootView, id);
      if (totalTitleText == null) {
        break missingId;
      }

      id = R.id.totalAmountText;
      TextView totalAmountText = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountText == null) {
        break missingId;
      }

      id = R.id.currencyText;
      TextView currencyText = ViewBindings.findChildViewById(rootView, id);
      if (currencyText == null) {
        break missingId;
      }

      id = R.id.sendCountText;
      TextView sendCountText = ViewBindings.findChildViewById(rootView, id);
      if (sendCountText == null) {
        break missingId;
      }

      id = R.id.receiveInfoLayout;
      LinearLayout receiveInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiveInfoLayout == null) {
        break missingId;
      }

      id = R.id.receiveLabelText;
      TextView receiveLabelText = ViewBindings.findChildViewById(rootView, id);
      if (receiveLabelText == null) {
        break missingId;
      }

      id = R.id.receiveCountText;
      TextView receiveCountText = ViewBindings.findChildViewById(rootView, id);
      if (receiveCountText == null) {
        break missingId;
      }

      id = R.id.bestLuckLabelText;
      TextView bestLuckLabelText = ViewBindings.findChildViewById(rootView, id);
      if (bestLuckLabelText == null) {
        break missingId;
      }

      id = R.id.bestLuckCountText;
      TextView bestLuckCountText = ViewBindings.findChildViewById(rootView, id);
      if (bestLuckCountText == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new PwdRpHistoryBinding((LinearLayout) rootView, avatarView, yearText, totalTitleText, totalAmountText, currencyText, sendCountText, receiveInfoLayout, receiveLabelText, receiveCountText, bestLuckLabelText, bestLuckCountText, listView);
    }
    // getResourceName turns the failing id into its full package:type/name form, which makes the
    // exception readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
