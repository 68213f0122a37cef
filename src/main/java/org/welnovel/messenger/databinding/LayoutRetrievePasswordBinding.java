/*
 * Wraps an already inflated forgotten-password layout in typed references, one field for each view
 * the screen uses. bind is the only way to create an instance: it looks up every id under the root
 * in a fixed order and passes the views to the private constructor only if all of them are found.
 * The fields cover two entry modes, email and phone with a nation code, plus the reset-success
 * panel. The binding only holds the views; it sets no text, listeners or visibility.
 */
package org.welnovel.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.ui.components.EditTextBoldCursor;
import org.welnovel.ui.components.HintEditText;
import org.welnovel.messenger.web.R;

/**
 * Typed view references for layout_retrieve_password.xml, the forgotten-password step of the log-in flow.
 */
public final class LayoutRetrievePasswordBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot; its type is not checked.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvPwdTip;

  @NonNull
  public final TextView tvRetrieveMode;

  /**
   * Start of the email entry group: the frame, its edit field, divider, tip and warning text.
   */
  @NonNull
  public final FrameLayout frameEmail;

  @NonNull
  public final EditTextBoldCursor editEmail;

  @NonNull
  public final View dividerEmail;

  @NonNull
  public final TextView tvEmailTip;

  @NonNull
  public final TextView tvEmailWarning;

  /**
   * Start of the phone entry group: nation name, code prefix, nation code field, number field and
   * its divider.
   */
  @NonNull
  public final FrameLayout framePhone;

  @NonNull
  public final TextView tvNation;

  @NonNull
  public final TextView tvCodePrefix;

  @NonNull
  public final EditTextBoldCursor editNationCode;

  @NonNull
  public final HintEditText editPhone;

  @NonNull
  public final View dividerPhone;

  @NonNull
  public final TextView tvLoginWarning;

  @NonNull
  public final TextView tvNext;

  /**
   * Panel holding the success tip and the continue button.
   */
  @NonNull
  public final LinearLayout llResetSuccess;

  @NonNull
  public final TextView tvResetSuccessTip;

  @NonNull
  public final TextView tvContinue;

  /**
   * Private, so every instance comes from bind with all twenty views already found.
   */
  private LayoutRetrievePasswordBinding(@NonNull View rootView,
      @NonNull TextView tvAppName,
      @NonNull TextView tvTitle,
      @NonNull TextView tvPwdTip,
      @NonNull TextView tvRetrieveMode,
      @NonNull FrameLayout frameEmail,
      @NonNull EditTextBoldCursor editEmail,
      @NonNull View dividerEmail,
      @NonNull TextView tvEmailTip,
      @NonNull TextView tvEmailWarning,
      @NonNull FrameLayout framePhone,
      @NonNull TextView tvNation,
      @NonNull TextView tvCodePrefix,
      @NonNull EditTextBoldCursor editNationCode,
      @NonNull HintEditText editPhone,
      @NonNull View dividerPhone,
      @NonNull TextView tvLoginWarning,
      @NonNull TextView tvNext,
      @NonNull LinearLayout llResetSuccess,
      @NonNull TextView tvResetSuccessTip,
      @NonNull TextView tvContinue) {
    this.rootView = rootView;
    this.tvAppName = tvAppName;
    this.tvTitle = tvTitle;
    this.tvPwdTip = tvPwdTip;
    this.tvRetrieveMode = tvRetrieveMode;
    this.frameEmail = frameEmail;
    this.editEmail = editEmail;
    this.dividerEmail = dividerEmail;
    this.tvEmailTip = tvEmailTip;
    this.tvEmailWarning = tvEmailWarning;
    this.framePhone = framePhone;
    this.tvNation = tvNation;
    this.tvCodePrefix = tvCodePrefix;
    this.editNationCode = editNationCode;
    this.editPhone = editPhone;
    this.dividerPhone = dividerPhone;
    this.tvLoginWarning = tvLoginWarning;
    this.tvNext = tvNext;
    this.llResetSuccess = llResetSuccess;
    this.tvResetSuccessTip = tvResetSuccessTip;
    this.tvContinue = tvContinue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static LayoutRetrievePasswordBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; when the labelled block is left early, it names the view that
    // was missing.
    int id;
    // Each lookup breaks out of this block at the first null and skips the rest; when every view
    // is found, the return at the end of the block runs, so the code after the block runs only on
    // failure.
    missingId: {
      id = R.id.tvAppName;
      // findChildViewById searches the root's descendants, and its result takes its type from the
      // assignment; a view of another class under this id therefore throws ClassCastException
      // rather than the missing-view error.
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvPwdTip;
      TextView tvPwdTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdTip == null) {
        break missingId;
      }

      id = R.id.tvRetrieveMode;
      TextView tvRetrieveMode = ViewBindings.findChildViewById(rootView, id);
      if (tvRetrieveMode == null) {
        break missingId;
      }

      id = R.id.frameEmail;
      FrameLayout frameEmail = ViewBindings.findChildViewById(rootView, id);
      if (frameEmail == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditTextBoldCursor editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.dividerEmail;
      View dividerEmail = ViewBindings.findChildViewById(rootView, id);
      if (dividerEmail == null) {
        break missingId;
      }

      id = R.id.tvEmailTip;
      TextView tvEmailTip = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailTip == null) {
        break missingId;
      }

      id = R.id.tvEmailWarning;
      TextView tvEmailWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailWarning == null) {
        break missingId;
      }

      id = R.id.framePhone;
      FrameLayout framePhone = ViewBindings.findChildViewById(rootView, id);
      if (framePhone == null) {
        break missingId;
      }

      id = R.id.tvNation;
      TextView tvNation = ViewBindings.findChildViewById(rootView, id);
      if (tvNation == null) {
        break missingId;
      }

      id = R.id.tvCodePrefix;
      TextView tvCodePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvCodePrefix == null) {
        break missingId;
      }

      id = R.id.editNationCode;
      EditTextBoldCursor editNationCode = ViewBindings.findChildViewById(rootView, id);
      if (editNationCode == null) {
        break missingId;
      }

      id = R.id.editPhone;
      HintEditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.dividerPhone;
      View dividerPhone = ViewBindings.findChildViewById(rootView, id);
      if (dividerPhone == null) {
        break missingId;
      }

      id = R.id.tvLoginWarning;
      TextView tvLoginWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginWarning == null) {
        break missingId;
      }

      id = R.id.tvNext;
      TextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.llResetSuccess;
      LinearLayout llResetSuccess = ViewBindings.findChildViewById(rootView, id);
      if (llResetSuccess == null) {
        break missingId;
      }

      id = R.id.tvResetSuccessTip;
      TextView tvResetSuccessTip = ViewBindings.findChildViewById(rootView, id);
      if (tvResetSuccessTip == null) {
        break missingId;
      }

      id = R.id.tvContinue;
      TextView tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned a view, so the constructor never receives
      // null.
      return new LayoutRetrievePasswordBinding(rootView, tvAppName, tvTitle, tvPwdTip, tvRetrieveMode, frameEmail, editEmail, dividerEmail, tvEmailTip, tvEmailWarning, framePhone, tvNation, tvCodePrefix, editNationCode, editPhone, dividerPhone, tvLoginWarning, tvNext, llResetSuccess, tvResetSuccessTip, tvContinue);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, because no later id is looked up once one fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
