/*
 * Gives typed access to the four duration options of the picker and the three divider views.
 * inflate builds the tree unattached, adds it to parent if asked, and passes the root to bind.
 * bind checks each of the seven child ids in declaration order. The binding is created only when
 * all are found; otherwise the first missing id is reported in a NullPointerException.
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
 * Typed view references for dialog_duration_picker.xml, the duration picker: one week, one, three
 * or six months.
 */
public final class DialogDurationPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvOneWeek;

  /**
   * The dividers are plain View references, but bind requires them just as strictly as the
   * options, so a layout without them cannot be bound.
   */
  @NonNull
  public final View dividerOne;

  @NonNull
  public final TextView tvOneMonth;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final TextView tvThreeMonths;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final TextView tvSixMonths;

  private DialogDurationPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvOneWeek,
      @NonNull View dividerOne,
      @NonNull TextView tvOneMonth,
      @NonNull View dividerTwo,
      @NonNull TextView tvThreeMonths,
      @NonNull View dividerThree,
      @NonNull TextView tvSixMonths) {
    this.rootView = rootView;
    this.tvOneWeek = tvOneWeek;
    this.dividerOne = dividerOne;
    this.tvOneMonth = tvOneMonth;
    this.dividerTwo = dividerTwo;
    this.tvThreeMonths = tvThreeMonths;
    this.dividerThree = dividerThree;
    this.tvSixMonths = tvSixMonths;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDurationPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps the returned root the picker itself instead
    // of parent, while passing parent still lets its layout parameters be generated for the root.
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_duration_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static DialogDurationPickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first failure. If dividerTwo is missing, id
    // still holds R.id.dividerTwo when the block is left, tvThreeMonths and the later views are
    // never searched, and the message below names dividerTwo.
    missingId: {
      id = R.id.tvOneWeek;
      TextView tvOneWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvOneWeek == null) {
        break missingId;
      }

      id = R.id.dividerOne;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.tvOneMonth;
      TextView tvOneMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvOneMonth == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.tvThreeMonths;
      TextView tvThreeMonths = ViewBindings.findChildViewById(rootView, id);
      if (tvThreeMonths == null) {
        break missingId;
      }

      id = R.id.dividerThree;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = R.id.tvSixMonths;
      TextView tvSixMonths = ViewBindings.findChildViewById(rootView, id);
      if (tvSixMonths == null) {
        break missingId;
      }

      return new DialogDurationPickerBinding((LinearLayout) rootView, tvOneWeek, dividerOne, tvOneMonth, dividerTwo, tvThreeMonths, dividerThree, tvSixMonths);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
