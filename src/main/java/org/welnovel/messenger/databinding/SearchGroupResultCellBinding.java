/*
 * Collects typed references to a group search result cell: the avatar, title, brief, member count,
 * distance, tags, join button and divider, inside a FrameLayout root. inflate expands
 * R.layout.search_group_result_cell, attaches it to the parent only when asked, and delegates to
 * bind. bind resolves all ten children by id and returns a binding only if every one exists.
 * Callers then fill and show or hide these fields; the binding itself sets no text or visibility.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding for search_group_result_cell: a group's row in the group search and the nearby and
 * recommended group lists (SearchGroupResultCell).
 */
public final class SearchGroupResultCellBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated root to FrameLayout, so the layout's root element
   * must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BackupImageView avatarImage;

  @NonNull
  public final TextView briefText;

  /**
   * A LinearLayout lookup: if the view under this id has a different type, the assignment in bind
   * fails with a ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView distanceText;

  @NonNull
  public final View divider;

  /**
   * Typed as a TextView, so the join action is a styled text that takes click listeners, not a
   * Button subclass.
   */
  @NonNull
  public final TextView joinButton;

  @NonNull
  public final TextView memberCountText;

  /**
   * Container for the tag row; tagsText is looked up separately as its own view.
   */
  @NonNull
  public final LinearLayout tagsLayout;

  @NonNull
  public final TextView tagsText;

  @NonNull
  public final TextView titleText;

  private SearchGroupResultCellBinding(@NonNull FrameLayout rootView,
      @NonNull BackupImageView avatarImage, @NonNull TextView briefText,
      @NonNull LinearLayout contentLayout, @NonNull TextView distanceText, @NonNull View divider,
      @NonNull TextView joinButton, @NonNull TextView memberCountText,
      @NonNull LinearLayout tagsLayout, @NonNull TextView tagsText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.briefText = briefText;
    this.contentLayout = contentLayout;
    this.distanceText = distanceText;
    this.divider = divider;
    this.joinButton = joinButton;
    this.memberCountText = memberCountText;
    this.tagsLayout = tagsLayout;
    this.tagsText = tagsText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchGroupResultCellBinding inflate(@NonNull LayoutInflater inflater) {
    // A convenience form with no parent and no attaching; the cell gets layout params only when an
    // adapter or caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchGroupResultCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so that inflate returns the cell itself; attaching, when
    // requested, is a separate addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.search_group_result_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchGroupResultCellBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in the listed order, and each step records its id before looking it up, so
    // the exception names the first missing one. For example, with distanceText absent, id stays
    // R.id.distanceText and the divider, button, count, tags and title lookups never run.
    missingId: {
      id = R.id.avatarImage;
      BackupImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.briefText;
      TextView briefText = ViewBindings.findChildViewById(rootView, id);
      if (briefText == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.joinButton;
      TextView joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.memberCountText;
      TextView memberCountText = ViewBindings.findChildViewById(rootView, id);
      if (memberCountText == null) {
        break missingId;
      }

      id = R.id.tagsLayout;
      LinearLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.tagsText;
      TextView tagsText = ViewBindings.findChildViewById(rootView, id);
      if (tagsText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Every reference passed here has been checked as non-null, which keeps the fields' @NonNull
      // promise.
      return new SearchGroupResultCellBinding((FrameLayout) rootView, avatarImage, briefText,
          contentLayout, distanceText, divider, joinButton, memberCountText, tagsLayout, tagsText,
          titleText);
    }
    // Turns the numeric id into its resource name so the message points at the id in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
