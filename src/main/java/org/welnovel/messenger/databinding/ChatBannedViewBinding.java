package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;

/**
 * Typed view references for chat_banned_view.xml, the notice shown in place of the input bar of a
 * chat the user may not write in.
 */
public final class ChatBannedViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bannedText;

  private ChatBannedViewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bannedText) {
    this.rootView = rootView;
    this.bannedText = bannedText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBannedViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_banned_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static ChatBannedViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bannedText;
      TextView bannedText = ViewBindings.findChildViewById(rootView, id);
      if (bannedText == null) {
        break missingId;
      }

      return new ChatBannedViewBinding((FrameLayout) rootView, bannedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
