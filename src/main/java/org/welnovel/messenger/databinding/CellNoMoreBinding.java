/*
 * Binds a cell rooted in a FrameLayout that holds one TextView. bind resolves noMoreView by ID and
 * throws a NullPointerException carrying the resource name if it is absent. inflate builds the
 * cell_no_more layout without attaching it, adds it to the parent by hand if asked, and then binds
 * it, so a returned instance always has its text view.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class CellNoMoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView noMoreView;

  private CellNoMoreBinding(@NonNull FrameLayout rootView, @NonNull TextView noMoreView) {
    this.rootView = rootView;
    this.noMoreView = noMoreView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellNoMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.noMoreView;
      TextView noMoreView = ViewBindings.findChildViewById(rootView, id);
      if (noMoreView == null) {
        break missingId;
      }

      return new CellNoMoreBinding((FrameLayout) rootView, noMoreView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static CellNoMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellNoMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params suited to that
    // parent while returning the cell itself. A true attachToParent therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cell_no_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
