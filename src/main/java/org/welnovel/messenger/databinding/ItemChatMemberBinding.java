/*
 * Wraps the inflated chat member row with direct references to its name, role icon, rank, status
 * and divider views. inflate creates the row without a parent and hands its root to bind. bind
 * looks up the five children by id in order and stops at the first one that is absent.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for item_chat_member.xml, a chat member row: name, role icon, rank and
 * status.
 */
public final class ItemChatMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView roleIcon;

  @NonNull
  public final TextView rankText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final View divider;

  /**
   * Private, so instances come only from bind once all five views are found.
   */
  private ItemChatMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nameText,
      @NonNull ImageView roleIcon,
      @NonNull TextView rankText,
      @NonNull TextView statusText,
      @NonNull View divider) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.roleIcon = roleIcon;
    this.rankText = rankText;
    this.statusText = statusText;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout attributes, and the row takes its
    // layout parameters from whatever container it is later added to.
    return bind(inflater.inflate(R.layout.item_chat_member, null, false));
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static ItemChatMemberBinding bind(@NonNull View rootView) {
    int id;
    // For example, if only statusText is absent, the first three lookups succeed, id is left at
    // R.id.statusText, and the break skips the divider lookup and the construction.
    missingId: {
      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.roleIcon;
      ImageView roleIcon = ViewBindings.findChildViewById(rootView, id);
      if (roleIcon == null) {
        break missingId;
      }

      id = R.id.rankText;
      TextView rankText = ViewBindings.findChildViewById(rootView, id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.divider;
      // The divider is only found by id, so its view type does not matter.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which the layout's root has to be.
      return new ItemChatMemberBinding((ConstraintLayout) rootView, nameText, roleIcon, rankText, statusText, divider);
    }
    // The failing id is turned into its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
