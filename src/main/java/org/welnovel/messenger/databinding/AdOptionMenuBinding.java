/*
 * Holds a typed reference to the close text of the advertisement option menu. inflate creates the
 * layout without attaching it and adds it to the parent only when asked, then hands the root to
 * bind. bind looks up the close text by id. It either builds the binding with the root cast to
 * LinearLayout or throws, naming the missing id.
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
 * Typed view references for ad_option_menu.xml, the option menu of an advertisement.
 */
public final class AdOptionMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView closeTextView;

  /**
   * Private, so bind is the only way to build a binding, and it calls this only after the lookup
   * has succeeded.
   */
  private AdOptionMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView closeTextView) {
    this.rootView = rootView;
    this.closeTextView = closeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdOptionMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached and then added below; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.ad_option_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static AdOptionMenuBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the error message can name it after the break.
    int id;
    // A failed lookup breaks out of this block, which skips the return and reaches the throw.
    missingId: {
      id = R.id.closeTextView;
      TextView closeTextView = ViewBindings.findChildViewById(rootView, id);
      if (closeTextView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new AdOptionMenuBinding((LinearLayout) rootView, closeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
