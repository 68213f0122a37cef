/*
 * Binds viewstub_urlbody_list, whose ConstraintLayout root doubles as the urlBody container, and
 * exposes a content TextView and a BackupImageView. bind takes the root directly, then looks up
 * urlContentTv and urlImageIv in that order. If either is absent, it throws with the missing id's
 * name.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

public final class ViewstubUrlbodyListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, so getRoot and urlBody return one and the same view.
   */
  @NonNull
  public final ConstraintLayout urlBody;

  @NonNull
  public final TextView urlContentTv;

  @NonNull
  public final BackupImageView urlImageIv;

  private ViewstubUrlbodyListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout urlBody, @NonNull TextView urlContentTv,
      @NonNull BackupImageView urlImageIv) {
    this.rootView = rootView;
    this.urlBody = urlBody;
    this.urlContentTv = urlContentTv;
    this.urlImageIv = urlImageIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewstubUrlbodyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching happens after inflation and only on request, so parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ViewstubUrlbodyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewstub_urlbody_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewstubUrlbodyListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view itself is the url body container.
      ConstraintLayout urlBody = (ConstraintLayout) rootView;

      id = R.id.urlContentTv;
      TextView urlContentTv = ViewBindings.findChildViewById(rootView, id);
      if (urlContentTv == null) {
        break missingId;
      }

      id = R.id.urlImageIv;
      BackupImageView urlImageIv = ViewBindings.findChildViewById(rootView, id);
      if (urlImageIv == null) {
        break missingId;
      }

      return new ViewstubUrlbodyListBinding((ConstraintLayout) rootView, urlBody, urlContentTv,
          urlImageIv);
    }
    // Only reached through a break, which the two child lookups can cause but the root cast
    // cannot.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
