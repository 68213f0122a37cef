/*
 * Binds a layout rooted in a ScrollView and exposes four of its child views as final fields, so
 * callers reach them without their own lookups. The inflate overloads build the view tree and hand
 * it to bind. bind resolves each child by id in a fixed order and either builds the binding or
 * throws, naming the first id it could not find.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

public final class ActivityTranscationSuccessfulLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView ivSuccessful;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final TextView tvPaySuccessful;

  private ActivityTranscationSuccessfulLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnOk, @NonNull ImageView ivSuccessful, @NonNull LinearLayout layoutMain,
      @NonNull TextView tvPaySuccessful) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivSuccessful = ivSuccessful;
    this.layoutMain = layoutMain;
    this.tvPaySuccessful = tvPaySuccessful;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTranscationSuccessfulLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach set to false so the parent only supplies layout parameters, then adds the
   * root itself when asked; attachToParent true therefore needs a non-null parent.
   */
  @NonNull
  public static ActivityTranscationSuccessfulLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_transcation_successful_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up btnOk, iv_successful, layout_main and tv_pay_successful in that order; any failed
   * lookup breaks out of the labeled block past the constructor, with id still holding the id that
   * failed.
   */
  @NonNull
  public static ActivityTranscationSuccessfulLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_successful;
      ImageView ivSuccessful = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccessful == null) {
        break missingId;
      }

      id = R.id.layout_main;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.tv_pay_successful;
      TextView tvPaySuccessful = ViewBindings.findChildViewById(rootView, id);
      if (tvPaySuccessful == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ScrollView; a root of another type fails here
      // with ClassCastException.
      return new ActivityTranscationSuccessfulLayoutBinding((ScrollView) rootView, btnOk,
          ivSuccessful, layoutMain, tvPaySuccessful);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a layout without
    // tv_pay_successful reports that entry in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
