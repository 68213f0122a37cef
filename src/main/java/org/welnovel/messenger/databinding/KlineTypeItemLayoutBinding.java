/*
 * Wraps the kline_type_item_layout layout, whose root is itself a TextView with no child views.
 * Inflation leads into bind, which only checks the view and casts it.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.welnovel.messenger.web.R;

public final class KlineTypeItemLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private KlineTypeItemLayoutBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static KlineTypeItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KlineTypeItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the TextView itself is returned; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.kline_type_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KlineTypeItemLayoutBinding bind(@NonNull View rootView) {
    // The only check here, since there are no children to look up by ID.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a TextView.
    return new KlineTypeItemLayoutBinding((TextView) rootView);
  }
}
