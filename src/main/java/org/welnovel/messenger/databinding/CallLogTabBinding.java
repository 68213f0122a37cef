/*
 * Holds the two tab TextViews of the LinearLayout-rooted activity_call_log_tab layout after
 * checking both exist. Inflation goes through bind, which looks up tvAllCallLog and then
 * tvAllMissed. If either is absent, bind throws a NullPointerException naming the first id it did
 * not find.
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

public final class CallLogTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAllCallLog;

  @NonNull
  public final TextView tvAllMissed;

  private CallLogTabBinding(@NonNull LinearLayout rootView, @NonNull TextView tvAllCallLog,
      @NonNull TextView tvAllMissed) {
    this.rootView = rootView;
    this.tvAllCallLog = tvAllCallLog;
    this.tvAllMissed = tvAllMissed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallLogTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; the root is added to parent only when attachToParent is true, so
   * a null parent must come with false.
   */
  @NonNull
  public static CallLogTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_call_log_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallLogTabBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor, and id still holds the failed lookup for
    // the error message below.
    missingId: {
      id = R.id.tvAllCallLog;
      TextView tvAllCallLog = ViewBindings.findChildViewById(rootView, id);
      if (tvAllCallLog == null) {
        break missingId;
      }

      id = R.id.tvAllMissed;
      TextView tvAllMissed = ViewBindings.findChildViewById(rootView, id);
      if (tvAllMissed == null) {
        break missingId;
      }

      // Casting the root requires the layout's top view to be a LinearLayout.
      return new CallLogTabBinding((LinearLayout) rootView, tvAllCallLog, tvAllMissed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
