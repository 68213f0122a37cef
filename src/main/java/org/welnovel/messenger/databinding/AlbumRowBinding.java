/*
 * Holds typed references to the eighteen required children of album_row and its LinearLayout root:
 * the title, the icon, the content row and five photo, overlay and check slots. The two inflate
 * overloads load the layout and pass the root to bind, and bind can also be called on a view that
 * is already inflated. bind does all the lookups before the constructor runs, so a binding is
 * never built with a null field.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;

/**
 * View binding for album_row: the icon and title of a profile's moments row over five thumbnail slots (photo, overlay and check each).
 */
public final class AlbumRowBinding implements ViewBinding {
  /**
   * The view bind was given, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * The slot fields run in step: photoN, overlayN and checkN with the same N make up slot N, for N
   * from 1 to 5. Nothing here links them except the shared number.
   */
  @NonNull
  public final BackupImageView photo1;

  @NonNull
  public final BackupImageView photo2;

  @NonNull
  public final BackupImageView photo3;

  @NonNull
  public final BackupImageView photo4;

  @NonNull
  public final BackupImageView photo5;

  @NonNull
  public final FrameLayout overlay1;

  @NonNull
  public final FrameLayout overlay2;

  @NonNull
  public final FrameLayout overlay3;

  @NonNull
  public final FrameLayout overlay4;

  @NonNull
  public final FrameLayout overlay5;

  @NonNull
  public final ImageView check1;

  @NonNull
  public final ImageView check2;

  @NonNull
  public final ImageView check3;

  @NonNull
  public final ImageView check4;

  @NonNull
  public final ImageView check5;

  /**
   * Only bind calls this private constructor, and only after finding all eighteen children.
   */
  private AlbumRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull ImageView icon,
      @NonNull LinearLayout contentLayout,
      @NonNull BackupImageView photo1,
      @NonNull BackupImageView photo2,
      @NonNull BackupImageView photo3,
      @NonNull BackupImageView photo4,
      @NonNull BackupImageView photo5,
      @NonNull FrameLayout overlay1,
      @NonNull FrameLayout overlay2,
      @NonNull FrameLayout overlay3,
      @NonNull FrameLayout overlay4,
      @NonNull FrameLayout overlay5,
      @NonNull ImageView check1,
      @NonNull ImageView check2,
      @NonNull ImageView check3,
      @NonNull ImageView check4,
      @NonNull ImageView check5) {
    this.rootView = rootView;
    this.title = title;
    this.icon = icon;
    this.contentLayout = contentLayout;
    this.photo1 = photo1;
    this.photo2 = photo2;
    this.photo3 = photo3;
    this.photo4 = photo4;
    this.photo5 = photo5;
    this.overlay1 = overlay1;
    this.overlay2 = overlay2;
    this.overlay3 = overlay3;
    this.overlay4 = overlay4;
    this.overlay5 = overlay5;
    this.check1 = check1;
    this.check2 = check2;
    this.check3 = check3;
    this.check4 = check4;
    this.check5 = check5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlbumRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here because the inflater would otherwise return the parent, not
    // the album_row root. Attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.album_row, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumRowBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, on failure, it still holds the id that was not found.
    int id;
    // Any missing view breaks out of this block and skips the return, so control reaches the
    // exception only when a lookup failed. Lookups run from title through check5, and the first
    // missing one is the one reported.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.photo1;
      BackupImageView photo1 = ViewBindings.findChildViewById(rootView, id);
      if (photo1 == null) {
        break missingId;
      }

      id = R.id.photo2;
      BackupImageView photo2 = ViewBindings.findChildViewById(rootView, id);
      if (photo2 == null) {
        break missingId;
      }

      id = R.id.photo3;
      BackupImageView photo3 = ViewBindings.findChildViewById(rootView, id);
      if (photo3 == null) {
        break missingId;
      }

      id = R.id.photo4;
      BackupImageView photo4 = ViewBindings.findChildViewById(rootView, id);
      if (photo4 == null) {
        break missingId;
      }

      id = R.id.photo5;
      BackupImageView photo5 = ViewBindings.findChildViewById(rootView, id);
      if (photo5 == null) {
        break missingId;
      }

      id = R.id.overlay1;
      FrameLayout overlay1 = ViewBindings.findChildViewById(rootView, id);
      if (overlay1 == null) {
        break missingId;
      }

      id = R.id.overlay2;
      FrameLayout overlay2 = ViewBindings.findChildViewById(rootView, id);
      if (overlay2 == null) {
        break missingId;
      }

      id = R.id.overlay3;
      FrameLayout overlay3 = ViewBindings.findChildViewById(rootView, id);
      if (overlay3 == null) {
        break missingId;
      }

      id = R.id.overlay4;
      FrameLayout overlay4 = ViewBindings.findChildViewById(rootView, id);
      if (overlay4 == null) {
        break missingId;
      }

      id = R.id.overlay5;
      FrameLayout overlay5 = ViewBindings.findChildViewById(rootView, id);
      if (overlay5 == null) {
        break missingId;
      }

      id = R.id.check1;
      ImageView check1 = ViewBindings.findChildViewById(rootView, id);
      if (check1 == null) {
        break missingId;
      }

      id = R.id.check2;
      ImageView check2 = ViewBindings.findChildViewById(rootView, id);
      if (check2 == null) {
        break missingId;
      }

      id = R.id.check3;
      ImageView check3 = ViewBindings.findChildViewById(rootView, id);
      if (check3 == null) {
        break missingId;
      }

      id = R.id.check4;
      ImageView check4 = ViewBindings.findChildViewById(rootView, id);
      if (check4 == null) {
        break missingId;
      }

      id = R.id.check5;
      ImageView check5 = ViewBindings.findChildViewById(rootView, id);
      if (check5 == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null. The root must itself be a
      // LinearLayout, or the cast throws.
      return new AlbumRowBinding((LinearLayout) rootView, title, icon, contentLayout, photo1, photo2, photo3, photo4, photo5, overlay1, overlay2, overlay3, overlay4, overlay5, check1, check2, check3, check4, check5);
    }
    // getResourceName turns the numeric id into a readable name. If only check5 is absent, the
    // message ends with the full name of the check5 id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
