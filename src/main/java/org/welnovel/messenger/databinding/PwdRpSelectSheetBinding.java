/*
 * Binds pwd_rp_select_sheet to its title text and list view under a LinearLayout root. inflate
 * builds the tree, and bind collects the two children or throws naming the first absent one.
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
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * View binding for pwd_rp_select_sheet: the sheet that picks a coin.
 */
public final class PwdRpSelectSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  /**
   * Only found here; its adapter and contents are set by the caller.
   */
  @NonNull
  public final RecyclerListView list;

  private PwdRpSelectSheetBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull RecyclerListView list) {
    this.rootView = rootView;
    this.title = title;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpSelectSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpSelectSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout params, then added by addView when
    // attachToParent is true. That case requires a non-null parent.
    View root = inflater.inflate(R.layout.pwd_rp_select_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpSelectSheetBinding bind(@NonNull View rootView) {
    int id;
    // title is checked before list, so when both are absent the message names title.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new PwdRpSelectSheetBinding((LinearLayout) rootView, title, list);
    }
    // Turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
