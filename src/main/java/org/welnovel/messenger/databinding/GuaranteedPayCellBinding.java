/*
 * Binds the fifteen named children of the guaranteed_pay_cell layout, rooted at a FrameLayout,
 * into final typed fields for direct access. inflate creates the tree and passes it to bind. bind
 * looks up each child in a fixed order and either builds the binding with all of them or throws,
 * naming the first id it cannot resolve. The root itself is kept privately and exposed through
 * getRoot.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class GuaranteedPayCellBinding implements ViewBinding {
  /**
   * The layout's outermost FrameLayout, returned by getRoot; this is the view to add to a parent.
   */
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final ImageView ivIconFrom;

  @NonNull
  public final ImageView ivIconTo;

  @NonNull
  public final ImageView ivMsgBothCheck;

  @NonNull
  public final ImageView ivMsgCheck;

  @NonNull
  public final RelativeLayout layoutBottom;

  @NonNull
  public final RelativeLayout layoutMain;

  @NonNull
  public final RelativeLayout layoutMsgCheck;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final TextView tvIconAmount;

  @NonNull
  public final TextView tvIconAmount2;

  @NonNull
  public final TextView tvIconName;

  @NonNull
  public final TextView tvIconName2;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvType;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field is non-null
   * from construction on.
   */
  private GuaranteedPayCellBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivIconFrom,
      @NonNull ImageView ivIconTo, @NonNull ImageView ivMsgBothCheck,
      @NonNull ImageView ivMsgCheck, @NonNull RelativeLayout layoutBottom,
      @NonNull RelativeLayout layoutMain, @NonNull RelativeLayout layoutMsgCheck,
      @NonNull LinearLayout layoutTop, @NonNull TextView tvIconAmount,
      @NonNull TextView tvIconAmount2, @NonNull TextView tvIconName, @NonNull TextView tvIconName2,
      @NonNull TextView tvStatus, @NonNull TextView tvTime, @NonNull TextView tvType) {
    this.rootLayout = rootView;
    this.ivIconFrom = ivIconFrom;
    this.ivIconTo = ivIconTo;
    this.ivMsgBothCheck = ivMsgBothCheck;
    this.ivMsgCheck = ivMsgCheck;
    this.layoutBottom = layoutBottom;
    this.layoutMain = layoutMain;
    this.layoutMsgCheck = layoutMsgCheck;
    this.layoutTop = layoutTop;
    this.tvIconAmount = tvIconAmount;
    this.tvIconAmount2 = tvIconAmount2;
    this.tvIconName = tvIconName;
    this.tvIconName2 = tvIconName2;
    this.tvStatus = tvStatus;
    this.tvTime = tvTime;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static GuaranteedPayCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the view is inflated without parent layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuaranteedPayCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true, because the explicit addView
    // afterwards does the attaching. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.guaranteed_pay_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuaranteedPayCellBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any failed lookup breaks out with id still holding the id just tried, and
    // the code after the block reports it.
    missingId: {
      id = R.id.iv_icon_from;
      ImageView ivIconFrom = ViewBindings.findChildViewById(rootView, id);
      if (ivIconFrom == null) {
        break missingId;
      }

      id = R.id.iv_icon_to;
      ImageView ivIconTo = ViewBindings.findChildViewById(rootView, id);
      if (ivIconTo == null) {
        break missingId;
      }

      id = R.id.iv_msg_both_check;
      ImageView ivMsgBothCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgBothCheck == null) {
        break missingId;
      }

      id = R.id.iv_msg_check;
      ImageView ivMsgCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivMsgCheck == null) {
        break missingId;
      }

      // layout_bottom and, further down, layout_top are resolved with ids from the
      // com.gen.mh.webapps R class, while the other children use the app's R. The inflated layout
      // must carry children with those ids, or bind throws.
      id = com.gen.mh.webapps.R.id.layout_bottom;
      RelativeLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_main;
      RelativeLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layout_msg_check;
      RelativeLayout layoutMsgCheck = ViewBindings.findChildViewById(rootView, id);
      if (layoutMsgCheck == null) {
        break missingId;
      }

      id = com.gen.mh.webapps.R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.tv_icon_amount;
      TextView tvIconAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvIconAmount == null) {
        break missingId;
      }

      id = R.id.tv_icon_amount_2;
      TextView tvIconAmount2 = ViewBindings.findChildViewById(rootView, id);
      if (tvIconAmount2 == null) {
        break missingId;
      }

      id = R.id.tv_icon_name;
      TextView tvIconName = ViewBindings.findChildViewById(rootView, id);
      if (tvIconName == null) {
        break missingId;
      }

      id = R.id.tv_icon_name_2;
      TextView tvIconName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvIconName2 == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view. The root is cast to FrameLayout, so
      // a root of another type throws ClassCastException.
      return new GuaranteedPayCellBinding((FrameLayout) rootView, ivIconFrom, ivIconTo,
          ivMsgBothCheck, ivMsgCheck, layoutBottom, layoutMain, layoutMsgCheck, layoutTop,
          tvIconAmount, tvIconAmount2, tvIconName, tvIconName2, tvStatus, tvTime, tvType);
    }
    // For example, if tv_status were absent, the checks for the twelve ids before it would pass.
    // id would be left as R.id.tv_status, and the message would end with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning null, which keeps the @NonNull contract on
    // bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
