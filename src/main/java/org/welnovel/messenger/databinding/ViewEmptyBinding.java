/*
 * Binds the view_empty layout, an image with two text views, to a typed holder. inflate and
 * inflateInto create the view tree and pass it to bind, which requires all three children. bind
 * throws an exception naming the first id it cannot find.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class ViewEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView emptyTextSecond;

  /**
   * Field names differ from the layout ids: emptyImage comes from emptyImgView, and
   * emptyTextSecond comes from emptyText2.
   */
  private ViewEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView emptyImgView, @NonNull TextView emptyText,
      @NonNull TextView emptyTextSecond) {
    this.root = rootView; this.emptyImage = emptyImgView;
    this.emptyText = emptyText; this.emptyTextSecond = emptyTextSecond;
  }

  @NonNull
  public static ViewEmptyBinding bind(@NonNull View rootView) {
    int id;
    // bind checks emptyImgView, emptyText and emptyText2 in that order, and id holds whichever
    // lookup failed when the block exits.
    missingId: {
      id = R.id.emptyImgView;
      ImageView emptyImgView = ViewBindings.findChildViewById(rootView, id);
      if (emptyImgView == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.emptyText2;
      TextView emptyTextSecond = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextSecond == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new ViewEmptyBinding((RelativeLayout) rootView, emptyImgView, emptyText, emptyTextSecond);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent is used directly for addView and must be non-null.
    View root = inflater.inflate(R.layout.view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return root;
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }
}
