/*
 * Binds the recently_use_miniprogram_layout view tree to a typed holder with icons, labels,
 * sections, a search view, two dividers and a RecyclerListView. inflateInto inflates the layout
 * without attaching it, optionally adds it to the parent itself, and then calls bind. bind casts
 * the root, resolves each required child by id in a fixed order and stops at the first one
 * missing. On a miss it throws an exception naming that id, so a holder is only built when every
 * view is present.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.common.RecyclerListView;

public final class RecentlyUseMiniprogramBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * This is the same object as root, because bind assigns the root view itself here instead of
   * looking up a child.
   */
  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView recentUseIcon;

  @NonNull
  public final ImageView recommendIcon;

  @NonNull
  public final LinearLayout recentLayout;

  @NonNull
  public final RelativeLayout recentAllLayout;

  @NonNull
  public final LinearLayout recommendLayout;

  /**
   * Filled from the view with the layoutSearch id.
   */
  @NonNull
  public final SearchView searchView;

  /**
   * Filled from the view with the line id, and bottomDivider comes from line2.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  /**
   * Filled from the view with the list id.
   */
  @NonNull
  public final RecyclerListView listView;

  @NonNull
  public final TextView recentUseText;

  @NonNull
  public final TextView recommendText;

  private RecentlyUseMiniprogramBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout  headerView, @NonNull ImageView ivRecentUse, @NonNull ImageView ivRecommend,
      @NonNull LinearLayout layoutRecent, @NonNull RelativeLayout layoutRecentAll,
      @NonNull LinearLayout layoutRecommend, @NonNull SearchView layoutSearch, @NonNull View line,
      @NonNull View line2, @NonNull RecyclerListView list, @NonNull TextView tvRecentUse,
      @NonNull TextView tvRecommend) {
    this.root = rootView; this.header = headerView;
    this.recentUseIcon = ivRecentUse;
    this.recommendIcon = ivRecommend;
    this.recentLayout = layoutRecent;
    this.recentAllLayout = layoutRecentAll;
    this.recommendLayout = layoutRecommend;
    this.searchView = layoutSearch;
    this.topDivider = line;
    this.bottomDivider = line2;
    this.listView = list;
    this.recentUseText = tvRecentUse;
    this.recommendText = tvRecommend;
  }

  @NonNull
  public static RecentlyUseMiniprogramBinding bind(@NonNull View rootView) {
    int id;
    // There are eleven lookups, and the first null ends the search. For example, if both
    // ivRecentUse and list are absent, only ivRecentUse is reported, because id still holds it
    // when the block exits.
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before any missing-id check.
      RelativeLayout headerView = (RelativeLayout) rootView;
      id = R.id.ivRecentUse;
      ImageView ivRecentUse = ViewBindings.findChildViewById(rootView, id);
      if (ivRecentUse == null) {
        break missingId;
      }

      id = R.id.ivRecommend;
      ImageView ivRecommend = ViewBindings.findChildViewById(rootView, id);
      if (ivRecommend == null) {
        break missingId;
      }

      id = R.id.layoutRecent;
      LinearLayout layoutRecent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecent == null) {
        break missingId;
      }

      id = R.id.layoutRecentAll;
      RelativeLayout layoutRecentAll = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecentAll == null) {
        break missingId;
      }

      id = R.id.layoutRecommend;
      LinearLayout layoutRecommend = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecommend == null) {
        break missingId;
      }

      id = R.id.layoutSearch;
      SearchView layoutSearch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearch == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.tvRecentUse;
      TextView tvRecentUse = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentUse == null) {
        break missingId;
      }

      id = R.id.tvRecommend;
      TextView tvRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommend == null) {
        break missingId;
      }

      return new RecentlyUseMiniprogramBinding((RelativeLayout) rootView, headerView, ivRecentUse,
          ivRecommend, layoutRecent, layoutRecentAll, layoutRecommend, layoutSearch, line, line2,
          list, tvRecentUse, tvRecommend);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static RecentlyUseMiniprogramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateInto(inflater, null, false);
  }

  @NonNull
  public static RecentlyUseMiniprogramBinding inflateInto(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even though attachToRoot is false, and the explicit addView
    // below means parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.recently_use_miniprogram_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Typed alias of getRoot that returns the same RelativeLayout.
   */
  @NonNull
  public RelativeLayout getRootLayout() {
    return root;
  }

  @NonNull
  @Override
  public View getRoot() {
    return root;
  }
}
