/*
 * Holds the single ad image view of the banner item layout. inflate creates the layout without
 * attaching it, adds it to the parent only when asked, and passes the root to bind. bind finds the
 * image by id and throws with the id's resource name when it is absent. It also casts the root to
 * FrameLayout.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding for ad_banner_item: a FrameLayout root holding the ad's image.
 */
public final class AdBannerItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BackupImageView adImage;

  /**
   * Private, so bind is the only way to build a binding, and it calls this only once the image has
   * been found.
   */
  private AdBannerItemBinding(@NonNull FrameLayout rootView, @NonNull BackupImageView adImage) {
    this.rootView = rootView;
    this.adImage = adImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBannerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdBannerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added below; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.ad_banner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdBannerItemBinding bind(@NonNull View rootView) {
    // The id is kept in a variable so that the error message can name it when the lookup fails.
    int id = R.id.adImage;
    BackupImageView adImage = ViewBindings.findChildViewById(rootView, id);
    if (adImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the layout's root to be a FrameLayout.
    return new AdBannerItemBinding((FrameLayout) rootView, adImage);
  }
}
