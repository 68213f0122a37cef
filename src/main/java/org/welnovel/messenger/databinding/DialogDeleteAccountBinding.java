/*
 * Wraps the delete-account dialog's views in one object. inflate always builds an unattached tree,
 * and bind resolves the question, tip and input by id in that order. A failed lookup stops at the
 * first missing view and throws a NullPointerException carrying its resource name, so a caller
 * gets either all three references or none.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for dialog_delete_account.xml, the account deletion confirmation: a
 * question, a tip and an input.
 */
public final class DialogDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView questionView;

  @NonNull
  public final TextView tipView;

  @NonNull
  public final EditText inputView;

  private DialogDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView questionView,
      @NonNull TextView tipView,
      @NonNull EditText inputView) {
    this.rootView = rootView;
    this.questionView = questionView;
    this.tipView = tipView;
    this.inputView = inputView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the tree is never attached here and the root's layout parameters are
    // not resolved against any container; the caller places the root itself.
    return bind(inflater.inflate(R.layout.dialog_delete_account, null, false));
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static DialogDeleteAccountBinding bind(@NonNull View rootView) {
    int id;
    // The label lets every failed lookup jump to one shared error path. id is set before each
    // search, so after a break it names the missing view, for example tipView when only
    // questionView was found.
    missingId: {
      id = R.id.questionView;
      TextView questionView = ViewBindings.findChildViewById(rootView, id);
      if (questionView == null) {
        break missingId;
      }

      id = R.id.tipView;
      TextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.inputView;
      EditText inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a LinearLayout for the
      // cast to hold.
      return new DialogDeleteAccountBinding((LinearLayout) rootView, questionView, tipView, inputView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
