/*
 * Binds the top bar of the mini-program search layout: a RelativeLayout root with a clear
 * ImageView, a search EditText, an inner RelativeLayout, a View named line and a cancel TextView.
 * inflate builds the tree and defers to bind. bind looks up all five children by id in a fixed
 * order and builds the binding only when every one is found. Otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class SearchMiniprogramLayoutTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RelativeLayout layoutEditText;

  @NonNull
  public final View line;

  @NonNull
  public final TextView tvCancel;

  /**
   * Private so instances come only from bind, after all five lookups have succeeded.
   */
  private SearchMiniprogramLayoutTopBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnClear, @NonNull EditText etSearch,
      @NonNull RelativeLayout layoutEditText, @NonNull View line, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.etSearch = etSearch;
    this.layoutEditText = layoutEditText;
    this.line = line;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchMiniprogramLayoutTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added to parent only when attachToParent is true; true with
   * a null parent fails at addView.
   */
  @NonNull
  public static SearchMiniprogramLayoutTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_miniprogram_layout_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchMiniprogramLayoutTopBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order decides which id is reported when several are missing: with both etSearch and
    // tvCancel absent, the message names etSearch.
    missingId: {
      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.layoutEditText;
      RelativeLayout layoutEditText = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditText == null) {
        break missingId;
      }

      id = R.id.line;
      // Declared as a plain View, so a view of any class with this id is accepted.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // Requires the root to be a RelativeLayout; another root type throws ClassCastException
      // here.
      return new SearchMiniprogramLayoutTopBinding((RelativeLayout) rootView, btnClear, etSearch,
          layoutEditText, line, tvCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
