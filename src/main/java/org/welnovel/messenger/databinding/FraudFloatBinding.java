/*
 * Wraps the inflated fraud warning layout with direct references to its message, report and close
 * views. inflate creates the layout without attaching it, optionally adds the root to the parent,
 * and then calls bind. bind looks up each child by id in turn and stops at the first one that is
 * absent.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for fraud_float.xml, the fraud warning shown over a chat: a message, a
 * report button and a close button.
 */
public final class FraudFloatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView reportView;

  @NonNull
  public final ImageView closeView;

  /**
   * Private: instances come only from bind, after it has found every view.
   */
  private FraudFloatBinding(@NonNull LinearLayout rootView,
      @NonNull TextView messageView,
      @NonNull TextView reportView,
      @NonNull ImageView closeView) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.reportView = reportView;
    this.closeView = closeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FraudFloatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false, so the result is the layout's own root, which bind casts
    // to LinearLayout; the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fraud_float, parent, false);
    if (attachToParent) {
      // A non-null parent is required when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static FraudFloatBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits early at the first absent view, leaving id set to that view's id;
    // for example, if reportView is absent, id stays R.id.reportView when the break happens.
    missingId: {
      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.reportView;
      TextView reportView = ViewBindings.findChildViewById(rootView, id);
      if (reportView == null) {
        break missingId;
      }

      id = R.id.closeView;
      ImageView closeView = ViewBindings.findChildViewById(rootView, id);
      if (closeView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout.
      return new FraudFloatBinding((LinearLayout) rootView, messageView, reportView, closeView);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
