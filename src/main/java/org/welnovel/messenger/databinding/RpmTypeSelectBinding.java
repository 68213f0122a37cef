/*
 * Gives typed access to the packet-kind picker: three option texts separated by two dividers
 * inside a LinearLayout root. Both inflate overloads expand R.layout.rpm_type_select and pass the
 * root to bind. bind resolves the five children in layout order and either builds the binding or
 * throws a NullPointerException naming the first id that is absent.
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
 * View binding for rpm_type_select: the sheet that picks a packet kind.
 */
public final class RpmTypeSelectBinding implements ViewBinding {
  /**
   * The picker's own root, returned by getRoot; callers add this view, not the option texts, to a
   * dialog or container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView firstOption;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final TextView secondOption;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final TextView thirdOption;

  private RpmTypeSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView firstOption, @NonNull View dividerOne, @NonNull TextView secondOption, @NonNull View dividerTwo, @NonNull TextView thirdOption) {
    this.rootView = rootView;
    this.firstOption = firstOption;
    this.dividerOne = dividerOne;
    this.secondOption = secondOption;
    this.dividerTwo = dividerTwo;
    this.thirdOption = thirdOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RpmTypeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the caller must place
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RpmTypeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only for layout params and never attached here; when attachToParent
    // is true, addView attaches it and parent must not be null.
    View root = inflater.inflate(R.layout.rpm_type_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RpmTypeSelectBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order and stop at the first miss. If dividerTwo is missing, id ends as
    // R.id.dividerTwo and thirdOption is not searched, so only one missing id is reported at a
    // time.
    missingId: {
      id = R.id.firstOption;
      TextView firstOption = ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      id = R.id.dividerOne;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.secondOption;
      TextView secondOption = ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.thirdOption;
      TextView thirdOption = ViewBindings.findChildViewById(rootView, id);
      if (thirdOption == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, matching the type getRoot
      // returns.
      return new RpmTypeSelectBinding((LinearLayout) rootView, firstOption, dividerOne, secondOption, dividerTwo, thirdOption);
    }
    // Reached only by a break, which means a required child is missing; the binding is never built
    // with a null view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
