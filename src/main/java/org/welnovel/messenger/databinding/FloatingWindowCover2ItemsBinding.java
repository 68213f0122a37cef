/*
 * Wraps the floating_window_cover_2_items layout, whose root is a RelativeLayout holding a left
 * item and a right item, each made of a container and a BackupImageView. The inflate overloads
 * inflate the layout and pass the result to bind. bind resolves the four child views by ID in a
 * fixed order and builds the binding only when all four are found; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

public final class FloatingWindowCover2ItemsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BackupImageView ivItemLeft;

  @NonNull
  public final BackupImageView ivItemRight;

  @NonNull
  public final RelativeLayout layoutItemLeft;

  @NonNull
  public final RelativeLayout layoutItemRight;

  /**
   * Private, so instances come only from bind, which guarantees that each argument is non-null.
   */
  private FloatingWindowCover2ItemsBinding(@NonNull RelativeLayout rootView,
      @NonNull BackupImageView ivItemLeft, @NonNull BackupImageView ivItemRight,
      @NonNull RelativeLayout layoutItemLeft, @NonNull RelativeLayout layoutItemRight) {
    this.rootView = rootView;
    this.ivItemLeft = ivItemLeft;
    this.ivItemRight = ivItemRight;
    this.layoutItemLeft = layoutItemLeft;
    this.layoutItemRight = layoutItemRight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingWindowCover2ItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingWindowCover2ItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that it, rather than the parent, is returned; an
    // attachToParent of true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.floating_window_cover_2_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingWindowCover2ItemsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run left image, right image, left container, right container; id always holds the ID
    // of the current lookup, so a break reports exactly the one that failed.
    missingId: {
      id = R.id.ivItemLeft;
      BackupImageView ivItemLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivItemLeft == null) {
        break missingId;
      }

      id = R.id.ivItemRight;
      BackupImageView ivItemRight = ViewBindings.findChildViewById(rootView, id);
      if (ivItemRight == null) {
        break missingId;
      }

      id = R.id.layoutItemLeft;
      RelativeLayout layoutItemLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemLeft == null) {
        break missingId;
      }

      id = R.id.layoutItemRight;
      RelativeLayout layoutItemRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemRight == null) {
        break missingId;
      }

      // This point is reached only when all four lookups succeed; the root is cast to
      // RelativeLayout, so a root of any other type throws ClassCastException.
      return new FloatingWindowCover2ItemsBinding((RelativeLayout) rootView, ivItemLeft,
          ivItemRight, layoutItemLeft, layoutItemRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
