/*
 * Holds typed references for the selection bar: a cancel icon, a selected-count text and a delete
 * icon in a LinearLayout root. inflate expands R.layout.selection_action, attaches it to the
 * parent only on request and hands the root to bind. bind finds the three views by id and either
 * returns the binding or throws, naming the first missing id. There is no one-argument inflate, so
 * callers always pass a parent or null explicitly.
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
 * Typed view references for selection_action.xml, the bar shown while items are selected: cancel,
 * the selected count and delete.
 */
public final class SelectionActionBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the whole bar, the view that callers show, hide or add to a
   * container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvSelectedCount;

  @NonNull
  public final ImageView ivDelete;

  private SelectionActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCancel,
      @NonNull TextView tvSelectedCount,
      @NonNull ImageView ivDelete) {
    this.rootView = rootView;
    this.ivCancel = ivCancel;
    this.tvSelectedCount = tvSelectedCount;
    this.ivDelete = ivDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach, so root is the bar itself; when attachToParent is true,
    // addView attaches it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.selection_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static SelectionActionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order cancel, count, delete decides which id the exception names when more than one
      // view is missing.
      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.tvSelectedCount;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new SelectionActionBinding((LinearLayout) rootView, ivCancel, tvSelectedCount, ivDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
