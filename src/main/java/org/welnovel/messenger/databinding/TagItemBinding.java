/*
 * Holds typed references for one tag subject row: an avatar, a title, a GroupTagsLayout holding
 * its tags and a divider, under a LinearLayout root. inflate expands R.layout.tag_item, attaches
 * it to a parent only on request and passes the root to bind. bind resolves the four children by
 * id and returns a binding only if all of them exist, otherwise throwing with the first missing
 * id's name. Filling the title, picture and tags is left to the caller.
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
import org.welnovel.ui.myviews.GroupTagsLayout;

/**
 * Typed view references for tag_item.xml, one tag subject of the group-tag pickers: its picture,
 * its name, its tags and a divider.
 */
public final class TagItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view an adapter or container adds, not any of the children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BackupImageView avatarView;

  @NonNull
  public final TextView titleView;

  /**
   * The custom tag container; bind requires the view under R.id.tagsLayout to be a
   * GroupTagsLayout, or the assignment fails with a ClassCastException.
   */
  @NonNull
  public final GroupTagsLayout tagsLayout;

  @NonNull
  public final View divider;

  private TagItemBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView avatarView,
      @NonNull TextView titleView, @NonNull GroupTagsLayout tagsLayout, @NonNull View divider) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.titleView = titleView;
    this.tagsLayout = tagsLayout;
    this.divider = divider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false so the call returns the row itself; parent supplies layout params
    // and, when attachToParent is true, must be non-null for addView.
    View root = inflater.inflate(R.layout.tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatarView;
      BackupImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // If the row has a title but no tags view, the break leaves id at R.id.tagsLayout and the
      // divider is never looked up.
      id = R.id.tagsLayout;
      GroupTagsLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tagsLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, matching getRoot's type.
      return new TagItemBinding((LinearLayout) rootView, avatarView, titleView, tagsLayout, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
