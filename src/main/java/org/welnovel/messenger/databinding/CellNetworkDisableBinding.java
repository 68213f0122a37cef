/*
 * Wraps the cell_network_disable layout, whose root is a FrameLayout, and exposes its close icon
 * and description text. The inflate overloads inflate the layout and delegate to bind, which
 * resolves both children by ID in a fixed order and throws if either is absent.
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

public final class CellNetworkDisableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeView;

  @NonNull
  public final TextView networkDisableDesView;

  private CellNetworkDisableBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeView,
      @NonNull TextView networkDisableDesView) {
    this.rootView = rootView;
    this.closeView = closeView;
    this.networkDisableDesView = networkDisableDesView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellNetworkDisableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellNetworkDisableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated view is what comes back; the parent only supplies
    // layout parameters until addView runs, and addView needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.cell_network_disable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellNetworkDisableBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names the first view that is
    // missing. For example, if closeView is found but networkDisableDesView is not, the exception
    // message carries the description view's resource name.
    missingId: {
      id = R.id.closeView;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      id = R.id.networkDisableDesView;
      TextView networkDisableDesView = ViewBindings.findChildViewById(rootView, id);
      if (networkDisableDesView == null) {
        break missingId;
      }

      return new CellNetworkDisableBinding((FrameLayout) rootView, closeView,
          networkDisableDesView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
