/*
 * Binds pwd_rp_success to ten child views under a LinearLayout root. Among them are a FrameLayout
 * container, a plain View, a nested LinearLayout and a custom PwdRpQrCodeView. inflate builds the
 * tree and hands the root to bind, which finds each child in field order and either builds the
 * binding or throws naming the first absent id. The binding holds only final references. Filling
 * the texts, drawing the code and handling the two button texts are left to the caller.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.pwdRp.PwdRpQrCodeView;

/**
 * View binding for pwd_rp_success: the screen after a password red packet is sent (its password as a QR picture to copy or save).
 */
public final class PwdRpSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout actionBarContainer;

  /**
   * Plain View, so only View members are available on it without a cast.
   */
  @NonNull
  public final View gradientView;

  @NonNull
  public final TextView successText;

  @NonNull
  public final TextView shareText;

  /**
   * Being a ViewGroup, anything applied to it, such as hiding it, also applies to every view
   * nested inside.
   */
  @NonNull
  public final LinearLayout pictureView;

  @NonNull
  public final TextView contentText;

  /**
   * Must be a PwdRpQrCodeView in the layout. Another type under this id makes the assignment in
   * bind throw ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final PwdRpQrCodeView qrCodeView;

  @NonNull
  public final TextView expireText;

  @NonNull
  public final TextView copyButton;

  @NonNull
  public final TextView saveButton;

  /**
   * Private; reached only from bind once all ten views are found.
   */
  private PwdRpSuccessBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout actionBarContainer, @NonNull View gradientView, @NonNull TextView successText, @NonNull TextView shareText, @NonNull LinearLayout pictureView, @NonNull TextView contentText, @NonNull PwdRpQrCodeView qrCodeView, @NonNull TextView expireText, @NonNull TextView copyButton, @NonNull TextView saveButton) {
    this.rootView = rootView;
    this.actionBarContainer = actionBarContainer;
    this.gradientView = gradientView;
    this.successText = successText;
    this.shareText = shareText;
    this.pictureView = pictureView;
    this.contentText = contentText;
    this.qrCodeView = qrCodeView;
    this.expireText = expireText;
    this.copyButton = copyButton;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwdRpSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwdRpSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used for layout params only. addView attaches it when asked,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.pwd_rp_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwdRpSuccessBinding bind(@NonNull View rootView) {
    int id;
    // A missing actionBarContainer is reported first, since it is looked up first. A later absent
    // view is reached only if all earlier ones exist.
    missingId: {
      id = R.id.actionBarContainer;
      FrameLayout actionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBarContainer == null) {
        break missingId;
      }

      id = R.id.gradientView;
      View gradientView = ViewBindings.findChildViewById(rootView, id);
      if (gradientView == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      id = R.id.shareText;
      TextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      id = R.id.pictureView;
      LinearLayout pictureView = ViewBindings.findChildViewById(rootView, id);
      if (pictureView == null) {
        break missingId;
      }

      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.qrCodeView;
      PwdRpQrCodeView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.expireText;
      TextView expireText = ViewBindings.findChildViewById(rootView, id);
      if (expireText == null) {
        break missingId;
      }

      id = R.id.copyButton;
      TextView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Cast last, so a wrong root type is only detected once every child exists.
      return new PwdRpSuccessBinding((LinearLayout) rootView, actionBarContainer, gradientView, successText, shareText, pictureView, contentText, qrCodeView, expireText, copyButton, saveButton);
    }
    // The id's full resource name makes the message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
