/*
 * Gives typed access to a profile information row with a label, a content text and an icon.
 * inflate builds the row from profile_info_cell without attaching it, optionally adds it to the
 * parent, and passes the row to bind. bind finds the three views below the root in order and
 * throws on the first one that is missing.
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

/**
 * Typed view references for profile_info_cell.xml, a profile information row: a label, the content
 * and an icon.
 */
public final class ProfileInfoCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelTextView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final ImageView iconView;

  private ProfileInfoCellBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelTextView,
      @NonNull TextView contentTextView,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.labelTextView = labelTextView;
    this.contentTextView = contentTextView;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileInfoCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the row root that bind expects; with true,
    // inflate would return the parent.
    View root = inflater.inflate(R.layout.profile_info_cell, parent, false);
    // Adding the row by hand attaches it to the parent; this branch needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static ProfileInfoCellBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order label, content, icon, so if both contentTextView and iconView
    // are missing, the error names contentTextView.
    missingId: {
      id = R.id.labelTextView;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.contentTextView;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException after all three
      // lookups have succeeded.
      return new ProfileInfoCellBinding((LinearLayout) rootView, labelTextView, contentTextView, iconView);
    }
    // id still holds the last id tried, which is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
