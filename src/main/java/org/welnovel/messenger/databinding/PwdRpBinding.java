/*
 * Gives typed access to the views of the pwd_rp screen. Both inflate overloads build the screen
 * from pwd_rp without attaching it and pass it to bind. bind looks up fifteen views one by one
 * below the root, including custom BackupImageView and LoadingView types, and throws on the first
 * one missing. When all are found, the root is cast to LinearLayout and everything goes to the
 * private constructor, so every field of a built binding is set.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.myviews.LoadingView;

/**
 * View binding for pwd_rp: the password red packet screen (enter a password, send a packet, the latest sent and received).
 */
public final class PwdRpBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; bind casts it to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A BackupImageView, so the view found under this id must be that class or a subclass.
   */
  @NonNull
  public final BackupImageView avatarImage;

  @NonNull
  public final TextView nameText;

  /**
   * Looked up as a LinearLayout in its own right. The views inside it are found from the root, not
   * through it.
   */
  @NonNull
  public final LinearLayout inputCard;

  /**
   * An EditText, which the caller reads for the password that is typed in.
   */
  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView confirmButton;

  /**
   * A LinearLayout used as a button. Its two texts are separate fields, normalText1 and
   * normalText2.
   */
  @NonNull
  public final LinearLayout normalPwdButton;

  @NonNull
  public final TextView normalText1;

  @NonNull
  public final TextView normalText2;

  /**
   * Laid out like normalPwdButton: a LinearLayout whose two texts are luckyText1 and luckyText2.
   */
  @NonNull
  public final LinearLayout luckyPwdButton;

  @NonNull
  public final TextView luckyText1;

  @NonNull
  public final TextView luckyText2;

  /**
   * A LinearLayout that callers can add record rows to at run time.
   */
  @NonNull
  public final LinearLayout recordsContainer;

  @NonNull
  public final TextView shareButton;

  /**
   * A LoadingView, so the view under this id must be of that class.
   */
  @NonNull
  public final LoadingView loadingView;

  /**
   * Takes every view already found, so the argument order must match the fields as bind passes
   * them.
   */
  private PwdRpBinding(@NonNull LinearLayout rootView, @NonNull BackupImageView avatarImage, @NonNull TextView nameText, @NonNull LinearLayout inputCard, @NonNull EditText passwordInput, @NonNull TextView errorText, @NonNull TextView confirmButton, @NonNull LinearLayout normalPwdButton, @NonNull TextView normalText1, @NonNull TextView normalText2, @NonNull LinearLayout luckyPwdButton, @NonNull TextView luckyText1, @NonNull TextView luckyText2, @NonNull LinearLayout recordsContainer, @NonNull TextView shareButton, @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.inputCard = inputCard;
    this.passwordInput = passwordInput;
    this.errorText = errorText;
    this.confirmButton = confirmButton;
    this.normalPwdButton = normalPwdButton;
    this.normalText1 = normalText1;
    this.normalText2 = normalText2;
    this.luckyPwdButton = luckyPwdButton;
    this.luckyText1 = luckyText1;
    this.luckyText2 = luckyText2;
    this.recordsContainer = recordsContainer;
    this.shareButton = shareButton;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a parent until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the LinearLayout root that bind casts, rather than
    // the parent.
    View root = inflater.inflate(R.layout.pwd_rp, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and stop at the first miss. For example, if luckyPwdButton is
    // missing, nine lookups succeed, the tenth breaks with id equal to R.id.luckyPwdButton, and
    // the last five views are never searched for.
    missingId: {
      id = R.id.avatarImage;
      BackupImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.inputCard;
      LinearLayout inputCard = ViewBindings.findChildViewById(rootView, id);
      if (inputCard == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.normalPwdButton;
      LinearLayout normalPwdButton = ViewBindings.findChildViewById(rootView, id);
      if (normalPwdButton == null) {
        break missingId;
      }

      id = R.id.normalText1;
      TextView normalText1 = ViewBindings.findChildViewById(rootView, id);
      if (normalText1 == null) {
        break missingId;
      }

      id = R.id.normalText2;
      TextView normalText2 = ViewBindings.findChildViewById(rootView, id);
      if (normalText2 == null) {
        break missingId;
      }

      id = R.id.luckyPwdButton;
      LinearLayout luckyPwdButton = ViewBindings.findChildViewById(rootView, id);
      if (luckyPwdButton == null) {
        break missingId;
      }

      id = R.id.luckyText1;
      TextView luckyText1 = ViewBindings.findChildViewById(rootView, id);
      if (luckyText1 == null) {
        break missingId;
      }

      id = R.id.luckyText2;
      TextView luckyText2 = ViewBindings.findChildViewById(rootView, id);
      if (luckyText2 == null) {
        break missingId;
      }

      id = R.id.recordsContainer;
      LinearLayout recordsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordsContainer == null) {
        break missingId;
      }

      id = R.id.shareButton;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findChildViewById is generic, so the result is assigned as a LoadingView with no explicit
      // cast; a view of another class under this id causes a ClassCastException here.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException if the layout's root is of
      // another type.
      return new PwdRpBinding((LinearLayout) rootView, avatarImage, nameText, inputCard, passwordInput, errorText, confirmButton, normalPwdButton, normalText1, normalText2, luckyPwdButton, luckyText1, luckyText2, recordsContainer, shareButton, loadingView);
    }
    // id names the first view not found, resolved to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
