/*
 * Holds typed references to each id'd view of the `cell_detail_reward` layout under a
 * RelativeLayout root. These are four FrameLayouts, five ImageViews, four BackupImageViews, an
 * EditText, an arrow image, an album LinearLayout, a Switch, three TextViews and an underline
 * view. `inflate` builds the tree and passes it to `bind`, which looks up each of the 21 child
 * views in a fixed order and stops at the first one absent. The result exposes them as public
 * final fields, so callers can read and change the views but cannot replace them.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.Switch;

/**
 * The numbered groups `frame1`..`frame4`, `image1`..`image4` and `photo1`..`photo4` take their
 * numbers from the ids `fra_1`..`fra_4`, `iv_1`..`iv_4` and `iv_photo1`..`iv_photo4`.
 */
public final class CellDetailRewardBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout frame1;

  @NonNull
  public final FrameLayout frame2;

  @NonNull
  public final FrameLayout frame3;

  @NonNull
  public final FrameLayout frame4;

  @NonNull
  public final EditText input;

  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final ImageView imageBefore;

  @NonNull
  public final BackupImageView photo1;

  @NonNull
  public final BackupImageView photo2;

  @NonNull
  public final BackupImageView photo3;

  @NonNull
  public final BackupImageView photo4;

  @NonNull
  public final ImageView arrowRight;

  @NonNull
  public final LinearLayout albumLayout;

  @NonNull
  public final Switch openSwitch;

  @NonNull
  public final TextView centerText;

  @NonNull
  public final TextView lastValueText;

  @NonNull
  public final TextView newCellValueText;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View underLine;

  /**
   * `bind` passes its arguments in the same order as these parameters. Swapping two of the same
   * type, such as two FrameLayouts, would still compile but would bind the wrong views.
   */
  private CellDetailRewardBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout fra1,
      @NonNull FrameLayout fra2, @NonNull FrameLayout fra3, @NonNull FrameLayout fra4,
      @NonNull EditText input, @NonNull ImageView iv1, @NonNull ImageView iv2,
      @NonNull ImageView iv3, @NonNull ImageView iv4, @NonNull ImageView ivBefore,
      @NonNull BackupImageView ivPhoto1, @NonNull BackupImageView ivPhoto2,
      @NonNull BackupImageView ivPhoto3, @NonNull BackupImageView ivPhoto4,
      @NonNull ImageView ivRightarrow, @NonNull LinearLayout llayAlbum, @NonNull Switch swOpen,
      @NonNull TextView tvCenter, @NonNull TextView tvLastvalue, @NonNull TextView tvNewcellvalue,
      @NonNull View viUnderLine) {
    this.rootView = rootView;
    this.frame1 = fra1;
    this.frame2 = fra2;
    this.frame3 = fra3;
    this.frame4 = fra4;
    this.input = input;
    this.image1 = iv1;
    this.image2 = iv2;
    this.image3 = iv3;
    this.image4 = iv4;
    this.imageBefore = ivBefore;
    this.photo1 = ivPhoto1;
    this.photo2 = ivPhoto2;
    this.photo3 = ivPhoto3;
    this.photo4 = ivPhoto4;
    this.arrowRight = ivRightarrow;
    this.albumLayout = llayAlbum;
    this.openSwitch = swOpen;
    this.centerText = tvCenter;
    this.lastValueText = tvLastvalue;
    this.newCellValueText = tvNewcellvalue;
    this.underLine = viUnderLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CellDetailRewardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout parameters, and the
    // view stays unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CellDetailRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters here. If `attachToParent` is true,
    // `parent` must be non-null or `addView` throws `NullPointerException`.
    View root = inflater.inflate(R.layout.cell_detail_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CellDetailRewardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below, so when several views are missing the message names the
    // first one in this order. For example, with both `iv_2` and `sw_open` absent, it names
    // `iv_2`.
    missingId: {
      id = R.id.fra_1;
      // Searches the views below `rootView`. A view of a different class under this id fails the
      // inferred cast with `ClassCastException` rather than landing in the null branch.
      FrameLayout fra1 = ViewBindings.findChildViewById(rootView, id);
      if (fra1 == null) {
        break missingId;
      }

      id = R.id.fra_2;
      FrameLayout fra2 = ViewBindings.findChildViewById(rootView, id);
      if (fra2 == null) {
        break missingId;
      }

      id = R.id.fra_3;
      FrameLayout fra3 = ViewBindings.findChildViewById(rootView, id);
      if (fra3 == null) {
        break missingId;
      }

      id = R.id.fra_4;
      FrameLayout fra4 = ViewBindings.findChildViewById(rootView, id);
      if (fra4 == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.iv_1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv_2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv_3;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      id = R.id.iv_4;
      ImageView iv4 = ViewBindings.findChildViewById(rootView, id);
      if (iv4 == null) {
        break missingId;
      }

      id = R.id.iv_before;
      ImageView ivBefore = ViewBindings.findChildViewById(rootView, id);
      if (ivBefore == null) {
        break missingId;
      }

      id = R.id.iv_photo1;
      // The BackupImageView slots are looked up like the plain images, so a plain ImageView under
      // an `iv_photo` id would fail the cast.
      BackupImageView ivPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto1 == null) {
        break missingId;
      }

      id = R.id.iv_photo2;
      BackupImageView ivPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto2 == null) {
        break missingId;
      }

      id = R.id.iv_photo3;
      BackupImageView ivPhoto3 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto3 == null) {
        break missingId;
      }

      id = R.id.iv_photo4;
      BackupImageView ivPhoto4 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto4 == null) {
        break missingId;
      }

      id = R.id.iv_rightarrow;
      ImageView ivRightarrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightarrow == null) {
        break missingId;
      }

      id = R.id.llay_album;
      LinearLayout llayAlbum = ViewBindings.findChildViewById(rootView, id);
      if (llayAlbum == null) {
        break missingId;
      }

      id = R.id.sw_open;
      // This is the project's own Switch from org.welnovel.ui.components, so a platform Switch with
      // this id would fail the cast.
      Switch swOpen = ViewBindings.findChildViewById(rootView, id);
      if (swOpen == null) {
        break missingId;
      }

      id = R.id.tv_center;
      TextView tvCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvCenter == null) {
        break missingId;
      }

      id = R.id.tv_lastvalue;
      TextView tvLastvalue = ViewBindings.findChildViewById(rootView, id);
      if (tvLastvalue == null) {
        break missingId;
      }

      id = R.id.tv_newcellvalue;
      TextView tvNewcellvalue = ViewBindings.findChildViewById(rootView, id);
      if (tvNewcellvalue == null) {
        break missingId;
      }

      id = R.id.vi_under_line;
      // Any View type matches here, so this lookup fails only when the id is absent.
      View viUnderLine = ViewBindings.findChildViewById(rootView, id);
      if (viUnderLine == null) {
        break missingId;
      }

      // Reaching this line means all 21 lookups returned non-null views. The root itself must be a
      // RelativeLayout for this cast to succeed.
      return new CellDetailRewardBinding((RelativeLayout) rootView, fra1, fra2, fra3, fra4, input,
          iv1, iv2, iv3, iv4, ivBefore, ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4, ivRightarrow,
          llayAlbum, swOpen, tvCenter, tvLastvalue, tvNewcellvalue, viUnderLine);
    }
    // `id` still holds the value from the failed lookup; `getResourceName` turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
