/*
 * Wraps the inflated group information row with direct references to its label, value, arrow and
 * divider views. inflate creates the row without attaching it and adds the root to the parent only
 * on request. bind then looks up the four children by id in order; the first one that is absent
 * ends the search.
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
 * Typed view references for group_info.xml, a group information row: a label, a value and an
 * arrow.
 */
public final class GroupInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final ImageView arrowView;

  /**
   * Only the id is checked for this view, so any view type can serve as the divider.
   */
  @NonNull
  public final View dividerView;

  /**
   * Private, so a binding exists only after bind has found all four views.
   */
  private GroupInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelView,
      @NonNull TextView valueView,
      @NonNull ImageView arrowView,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.labelView = labelView;
    this.valueView = valueView;
    this.arrowView = arrowView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false here, so the returned view is the row's root and not the parent,
    // while the parent still gives the root its layout parameters.
    View root = inflater.inflate(R.layout.group_info, parent, false);
    if (attachToParent) {
      // This path needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static GroupInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still naming that lookup; for example, a
    // layout without an arrow leaves id at R.id.arrowView, and the divider is never looked up.
    missingId: {
      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.valueView;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.arrowView;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which the layout's root must be.
      return new GroupInfoBinding((LinearLayout) rootView, labelView, valueView, arrowView, dividerView);
    }
    // The message uses the full resource name of the id that failed, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
