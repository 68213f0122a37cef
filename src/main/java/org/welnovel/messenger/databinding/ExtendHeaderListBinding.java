/*
 * Holds typed references to the views of the extend_header_to_list_miniprogram_v212 layout so
 * callers avoid repeated id lookups. The inflate overloads build the view tree and hand it to
 * bind. bind resolves each required child by id and either returns a fully populated binding or
 * throws, naming the first id it could not find. Every reference is final and set once in the
 * private constructor, so a constructed binding always holds all of its views.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.miniProgram.widget.listview.XRecyclerView;
import org.welnovel.ui.miniProgram.widget.pullextend.ExpendPoint;

public final class ExtendHeaderListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ExpendPoint expendPoint;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivSearchIcon;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final RelativeLayout pullToRefreshHeaderContent;

  @NonNull
  public final TextView title;

  @NonNull
  public final XRecyclerView xRecyclerView;

  /**
   * Private so that instances only come from bind, which has already checked every argument for
   * null.
   */
  private ExtendHeaderListBinding(@NonNull RelativeLayout rootView,
      @NonNull ExpendPoint expendPoint, @NonNull ImageView ivBack,
      @NonNull ImageView ivSearchIcon, @NonNull RelativeLayout layoutTitle,
      @NonNull RelativeLayout pullToRefreshHeaderContent, @NonNull TextView title,
      @NonNull XRecyclerView xRecyclerView) {
    this.rootLayout = rootView;
    this.expendPoint = expendPoint;
    this.ivBack = ivBack;
    this.ivSearchIcon = ivSearchIcon;
    this.layoutTitle = layoutTitle;
    this.pullToRefreshHeaderContent = pullToRefreshHeaderContent;
    this.title = title;
    this.xRecyclerView = xRecyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ExtendHeaderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtendHeaderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so a given parent only supplies layout params and the view
    // is added by hand below. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.extend_header_to_list_miniprogram_v212, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtendHeaderListBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so on a break the id variable names exactly the
    // view that was absent. The checks run in field order, and the first missing view is the one
    // reported.
    missingId: {
      id = R.id.expend_point;
      ExpendPoint expendPoint = ViewBindings.findChildViewById(rootView, id);
      if (expendPoint == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivSearchIcon;
      ImageView ivSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchIcon == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      // The root view itself is the pull-to-refresh header content
      RelativeLayout pullToRefreshHeaderContent = (RelativeLayout) rootView;

      // title is looked up with an id from the org.litepal R class, while the other children use
      // the app's own R.
      id = org.litepal.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.xRecyclerView;
      XRecyclerView xRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (xRecyclerView == null) {
        break missingId;
      }

      // rootView is cast to RelativeLayout both as the root and earlier as
      // pullToRefreshHeaderContent, so the two fields refer to the same object. A root of another
      // type throws ClassCastException.
      return new ExtendHeaderListBinding((RelativeLayout) rootView, expendPoint, ivBack,
          ivSearchIcon, layoutTitle, pullToRefreshHeaderContent, title, xRecyclerView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
