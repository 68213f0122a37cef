/*
 * Holds direct references to the ten child views of a profile cell whose root is a FrameLayout.
 * inflate builds the layout and hands its root to bind. bind looks up each child by id and builds
 * the holder only when all ten are found. The first missing id ends the lookup with a
 * NullPointerException naming that id's resource.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.Switch;

public final class UserProfileCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView centerTextView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView leftImageView;

  @NonNull
  public final TextView leftTextView;

  @NonNull
  public final TextView leftTextViewEnd;

  @NonNull
  public final TextView newVersionDot;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final TextView rightTextView;

  @NonNull
  public final Switch switchBtn;

  private UserProfileCellBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView centerTextView, @NonNull View divider, @NonNull ImageView leftImageView,
      @NonNull TextView leftTextView, @NonNull TextView leftTextViewEnd,
      @NonNull TextView newVersionDot, @NonNull ImageView rightImage,
      @NonNull TextView rightTextView, @NonNull Switch switchBtn) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.centerTextView = centerTextView;
    this.divider = divider;
    this.leftImageView = leftImageView;
    this.leftTextView = leftTextView;
    this.leftTextViewEnd = leftTextViewEnd;
    this.newVersionDot = newVersionDot;
    this.rightImage = rightImage;
    this.rightTextView = rightTextView;
    this.switchBtn = switchBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root element's layout params are not
   * resolved against a parent.
   */
  @NonNull
  public static UserProfileCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserProfileCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the returned view is the layout root and not
    // the parent. Attaching is then done by hand when asked, and bind always receives the root.
    View root = inflater.inflate(R.layout.user_profile_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileCellBinding bind(@NonNull View rootView) {
    // Holds the id being tried, so after a break it identifies the first view that was not found.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor, falling
    // through to the exception below.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.centerTextView;
      TextView centerTextView = ViewBindings.findChildViewById(rootView, id);
      if (centerTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.leftImageView;
      ImageView leftImageView = ViewBindings.findChildViewById(rootView, id);
      if (leftImageView == null) {
        break missingId;
      }

      id = R.id.leftTextView;
      TextView leftTextView = ViewBindings.findChildViewById(rootView, id);
      if (leftTextView == null) {
        break missingId;
      }

      id = R.id.leftTextViewEnd;
      TextView leftTextViewEnd = ViewBindings.findChildViewById(rootView, id);
      if (leftTextViewEnd == null) {
        break missingId;
      }

      id = R.id.newVersionDot;
      TextView newVersionDot = ViewBindings.findChildViewById(rootView, id);
      if (newVersionDot == null) {
        break missingId;
      }

      id = R.id.rightImage;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.rightTextView;
      TextView rightTextView = ViewBindings.findChildViewById(rootView, id);
      if (rightTextView == null) {
        break missingId;
      }

      id = R.id.switchBtn;
      Switch switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout.
      return new UserProfileCellBinding((FrameLayout) rootView, arrow, centerTextView, divider,
          leftImageView, leftTextView, leftTextViewEnd, newVersionDot, rightImage, rightTextView,
          switchBtn);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
