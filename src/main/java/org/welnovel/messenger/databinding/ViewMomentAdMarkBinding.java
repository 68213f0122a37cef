/*
 * Binds view_moment_ad_mark to typed fields. inflate creates the view and passes it to bind, which
 * finds the mark text and the menu image by id and wraps them with the LinearLayout root in a
 * binding that is fixed once built.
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
 * Typed view references for view_moment_ad_mark.xml, the advertisement mark of a moment with its
 * menu button.
 */
public final class ViewMomentAdMarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView markTextView;

  @NonNull
  public final ImageView markMenuView;

  /**
   * Private: only bind constructs it, after both child views have been found.
   */
  private ViewMomentAdMarkBinding(@NonNull LinearLayout rootView,
      @NonNull TextView markTextView,
      @NonNull ImageView markMenuView) {
    this.rootView = rootView;
    this.markTextView = markTextView;
    this.markMenuView = markMenuView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMomentAdMarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here. The root is added to it below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.view_moment_ad_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static ViewMomentAdMarkBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it still names the view that was not found. If
    // markTextView is absent, markMenuView is never searched.
    missingId: {
      id = R.id.markTextView;
      TextView markTextView = ViewBindings.findChildViewById(rootView, id);
      if (markTextView == null) {
        break missingId;
      }

      id = R.id.markMenuView;
      ImageView markMenuView = ViewBindings.findChildViewById(rootView, id);
      if (markMenuView == null) {
        break missingId;
      }

      // The cast requires the root view to be a LinearLayout.
      return new ViewMomentAdMarkBinding((LinearLayout) rootView, markTextView, markMenuView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
