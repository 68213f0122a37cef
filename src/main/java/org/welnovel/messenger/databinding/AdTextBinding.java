/*
 * Gives typed access to an ad layout rooted in a RelativeLayout, which holds two image views, a
 * MarqueeTextView and a close image. The static bind method is the only place views are resolved.
 * It looks up each required child by ID and throws a NullPointerException naming the first one
 * that is absent. Both inflate overloads inflate the ad_text layout and then pass the root to
 * bind, so a returned instance always holds every view non-null.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.AD.MarqueeTextView;

public final class AdTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView adImageView;

  @NonNull
  public final ImageView adMarkView;

  @NonNull
  public final MarqueeTextView adTextView;

  /**
   * Holds the same object as rootView, because bind casts the root itself instead of searching for
   * a child.
   */
  @NonNull
  public final RelativeLayout chatContainerView;

  @NonNull
  public final ImageView closeView;

  private AdTextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView adImageView,
      @NonNull ImageView adMarkView, @NonNull MarqueeTextView adTextView,
      @NonNull RelativeLayout chatContainerView, @NonNull ImageView closeView) {
    this.rootView = rootView;
    this.adImageView = adImageView;
    this.adMarkView = adMarkView;
    this.adTextView = adTextView;
    this.chatContainerView = chatContainerView;
    this.closeView = closeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdTextBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one error path. id is reassigned before each
    // lookup, so after a break it names the view that was not found. For example, a layout that
    // lacks closeView reports that resource name.
    missingId: {
      id = R.id.adImageView;
      ImageView adImageView = ViewBindings.findChildViewById(rootView, id);
      if (adImageView == null) {
        break missingId;
      }

      id = R.id.adMarkView;
      ImageView adMarkView = ViewBindings.findChildViewById(rootView, id);
      if (adMarkView == null) {
        break missingId;
      }

      id = R.id.adTextView;
      MarqueeTextView adTextView = ViewBindings.findChildViewById(rootView, id);
      if (adTextView == null) {
        break missingId;
      }

      // No ID check applies here; a root that is not a RelativeLayout fails with
      // ClassCastException instead.
      RelativeLayout chatContainerView = (RelativeLayout) rootView;

      id = R.id.closeView;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      return new AdTextBinding((RelativeLayout) rootView, adImageView, adMarkView, adTextView,
          chatContainerView, closeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static AdTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for that parent while still
    // returning the ad root rather than the parent. Attaching is then done by hand, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.ad_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
