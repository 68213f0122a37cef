/*
 * Gives typed access to a profile row: an icon, a title, a value, a right image, an arrow and a
 * divider. inflate builds the row from profile_row_cell and hands it to bind. bind looks up all
 * six views below the root in a fixed order, stops at the first one missing and throws with that
 * id's resource name. Otherwise it casts the root to LinearLayout and builds the binding.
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
 * Typed view references for profile_row_cell.xml, a profile row: an icon, a title, a value, a
 * right image and an arrow.
 */
public final class ProfileRowCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ImageView arrowView;

  /**
   * Typed as a plain View, so any view with this id passes the lookup.
   */
  @NonNull
  public final View divider;

  /**
   * Private. Only bind calls it, and only after all six views have been found.
   */
  private ProfileRowCellBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconImage,
      @NonNull TextView titleText,
      @NonNull TextView valueText,
      @NonNull ImageView rightImage,
      @NonNull ImageView arrowView,
      @NonNull View divider) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.valueText = valueText;
    this.rightImage = rightImage;
    this.arrowView = arrowView;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileRowCellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the layout root comes back, not the parent. The parent is still used
    // for layout params.
    View root = inflater.inflate(R.layout.profile_row_cell, parent, false);
    // Needs a non-null parent when attachToParent is true, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static ProfileRowCellBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first and breaks out on null. For example, if rightImage is missing, the
    // first three lookups succeed, the break comes with id equal to R.id.rightImage, and arrowView
    // and divider are never looked up.
    missingId: {
      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // titleText is a common id across layouts, but the search is scoped to this rootView, so a
      // view with the same id elsewhere does not match.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.rightImage;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.arrowView;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout.
      return new ProfileRowCellBinding((LinearLayout) rootView, iconImage, titleText, valueText, rightImage, arrowView, divider);
    }
    // Reached only by a break. getResourceName turns the failing id into its full name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
