/*
 * Binds the type_select layout to typed fields. inflate builds the view and hands it to bind. bind
 * looks up three text views and two dividers by id and wraps them, with the root, in one binding
 * whose fields never change after construction.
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

/**
 * View binding for type_select: the sheet of red packet types (common, lucky, exclusive), each
 * hidden until the server offers it.
 */
public final class TypeSelectBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCommonType;

  @NonNull
  public final View divider1;

  @NonNull
  public final TextView tvLuckyType;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView tvExclusiveType;

  /**
   * Private: instances come only from bind, after every child view has been found.
   */
  private TypeSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCommonType, @NonNull View divider1, @NonNull TextView tvLuckyType, @NonNull View divider2, @NonNull TextView tvExclusiveType) {
    this.rootView = rootView;
    this.tvCommonType = tvCommonType;
    this.divider1 = divider1;
    this.tvLuckyType = tvLuckyType;
    this.divider2 = divider2;
    this.tvExclusiveType = tvExclusiveType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent supply the root's layout params
    // without adding it. The add happens below only when asked, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.type_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TypeSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id pointing at the first
    // missing view in lookup order, and later views are never searched.
    missingId: {
      id = R.id.tvCommonType;
      TextView tvCommonType = ViewBindings.findChildViewById(rootView, id);
      if (tvCommonType == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.tvLuckyType;
      TextView tvLuckyType = ViewBindings.findChildViewById(rootView, id);
      if (tvLuckyType == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.tvExclusiveType;
      TextView tvExclusiveType = ViewBindings.findChildViewById(rootView, id);
      if (tvExclusiveType == null) {
        break missingId;
      }

      return new TypeSelectBinding((LinearLayout) rootView, tvCommonType, divider1, tvLuckyType, divider2, tvExclusiveType);
    }
    // Example: if only divider1 is absent, id still holds R.id.divider1, and the message ends with
    // that id's resource name in package:id/divider1 form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
