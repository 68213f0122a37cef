/*
 * Wraps chat_attach_view_layout, a LinearLayout holding a BottomPagesView and a GridViewPager, and
 * exposes both as final fields. Callers either inflate, which creates the tree and calls bind, or
 * call bind on a tree they already have. bind checks bottomPagesView first, then viewPager, and
 * fails on the first missing one.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.ChatAttachView.BottomPagesView;
import org.welnovel.ui.components.ChatAttachView.GridViewPager;

public final class ChatAttachViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomPagesView bottomPagesView;

  @NonNull
  public final GridViewPager viewPager;

  private ChatAttachViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull BottomPagesView bottomPagesView, @NonNull GridViewPager viewPager) {
    this.rootView = rootView;
    this.bottomPagesView = bottomPagesView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAttachViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater lets parent supply layout parameters without attaching; the
   * explicit addView then attaches only on request.
   */
  @NonNull
  public static ChatAttachViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_attach_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAttachViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomPagesView;
      // findChildViewById returns its result typed as the declared variable, so a view with this
      // id but of another class fails at this assignment with ClassCastException.
      BottomPagesView bottomPagesView = ViewBindings.findChildViewById(rootView, id);
      if (bottomPagesView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      GridViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ChatAttachViewLayoutBinding((LinearLayout) rootView, bottomPagesView, viewPager);
    }
    // Reached only after a break; the resource name of the failing id becomes part of the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
