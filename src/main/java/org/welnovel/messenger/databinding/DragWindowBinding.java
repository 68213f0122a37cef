/*
 * Holds references to every part of the floating tip panel: a top bar and a detail panel with its
 * states and images. inflate creates the tree unattached, adds it to parent on request, and passes
 * the root to bind. bind resolves all sixteen child views by id in declaration order. Construction
 * happens only after every lookup succeeds, so each public field is non-null for the life of the
 * binding. The first missing id stops binding with a NullPointerException that names it.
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
 * Typed view references for drag_window.xml, the floating tip panel of a chat (DragWindowView):
 * the top bar with its status badge, the detail panel with the title, the count, the two images
 * and the loading and empty states.
 */
public final class DragWindowBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, and bind casts to it, so the layout's outer element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Top bar group: the bar itself, its icon, and the badge frame with its status text.
   */
  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final ImageView tipIcon;

  @NonNull
  public final FrameLayout statusBadge;

  @NonNull
  public final TextView statusText;

  /**
   * Detail group: the panel, its title, its own status text, the close control and the count text.
   * detailStatusText is a different view from statusText in the top bar.
   */
  @NonNull
  public final LinearLayout detailPanel;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView detailStatusText;

  @NonNull
  public final ImageView closeDetailButton;

  @NonNull
  public final TextView betCountText;

  @NonNull
  public final LinearLayout detailTips;

  /**
   * firstSvg and secondSvg are typed as BackupImageView, so bind throws ClassCastException unless
   * the layout uses that class under those ids.
   */
  @NonNull
  public final BackupImageView firstSvg;

  @NonNull
  public final TextView emptyResults;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final TextView arrowToggle;

  @NonNull
  public final LinearLayout arrowPanel;

  @NonNull
  public final BackupImageView secondSvg;

  /**
   * Private, so that a binding is only made through bind, after every view has been checked.
   */
  private DragWindowBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout topBar,
      @NonNull ImageView tipIcon,
      @NonNull FrameLayout statusBadge,
      @NonNull TextView statusText,
      @NonNull LinearLayout detailPanel,
      @NonNull TextView titleText,
      @NonNull TextView detailStatusText,
      @NonNull ImageView closeDetailButton,
      @NonNull TextView betCountText,
      @NonNull LinearLayout detailTips,
      @NonNull BackupImageView firstSvg,
      @NonNull TextView emptyResults,
      @NonNull LinearLayout loadingLayout,
      @NonNull TextView arrowToggle,
      @NonNull LinearLayout arrowPanel,
      @NonNull BackupImageView secondSvg) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.tipIcon = tipIcon;
    this.statusBadge = statusBadge;
    this.statusText = statusText;
    this.detailPanel = detailPanel;
    this.titleText = titleText;
    this.detailStatusText = detailStatusText;
    this.closeDetailButton = closeDetailButton;
    this.betCountText = betCountText;
    this.detailTips = detailTips;
    this.firstSvg = firstSvg;
    this.emptyResults = emptyResults;
    this.loadingLayout = loadingLayout;
    this.arrowToggle = arrowToggle;
    this.arrowPanel = arrowPanel;
    this.secondSvg = secondSvg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DragWindowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The panel is inflated unattached and added afterwards, which keeps the returned root the
    // FrameLayout itself. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.drag_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each view by its id under rootView; a missing one throws with the name of its id.
   */
  @NonNull
  public static DragWindowBinding bind(@NonNull View rootView) {
    int id;
    // findChildViewById searches the subtrees of rootView's children, not rootView itself. Each
    // assignment casts to the declared type, so a view with the right id but a different class
    // throws ClassCastException instead of breaking here.
    missingId: {
      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tipIcon;
      ImageView tipIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipIcon == null) {
        break missingId;
      }

      id = R.id.statusBadge;
      FrameLayout statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.detailPanel;
      LinearLayout detailPanel = ViewBindings.findChildViewById(rootView, id);
      if (detailPanel == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.detailStatusText;
      TextView detailStatusText = ViewBindings.findChildViewById(rootView, id);
      if (detailStatusText == null) {
        break missingId;
      }

      id = R.id.closeDetailButton;
      ImageView closeDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (closeDetailButton == null) {
        break missingId;
      }

      id = R.id.betCountText;
      TextView betCountText = ViewBindings.findChildViewById(rootView, id);
      if (betCountText == null) {
        break missingId;
      }

      id = R.id.detailTips;
      LinearLayout detailTips = ViewBindings.findChildViewById(rootView, id);
      if (detailTips == null) {
        break missingId;
      }

      id = R.id.firstSvg;
      BackupImageView firstSvg = ViewBindings.findChildViewById(rootView, id);
      if (firstSvg == null) {
        break missingId;
      }

      id = R.id.emptyResults;
      TextView emptyResults = ViewBindings.findChildViewById(rootView, id);
      if (emptyResults == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.arrowToggle;
      TextView arrowToggle = ViewBindings.findChildViewById(rootView, id);
      if (arrowToggle == null) {
        break missingId;
      }

      id = R.id.arrowPanel;
      LinearLayout arrowPanel = ViewBindings.findChildViewById(rootView, id);
      if (arrowPanel == null) {
        break missingId;
      }

      id = R.id.secondSvg;
      BackupImageView secondSvg = ViewBindings.findChildViewById(rootView, id);
      if (secondSvg == null) {
        break missingId;
      }

      // Reaching here means all sixteen lookups returned views. For example, a layout without
      // secondSvg passes the first fifteen checks and then exits with id set to R.id.secondSvg.
      return new DragWindowBinding((FrameLayout) rootView, topBar, tipIcon, statusBadge, statusText, detailPanel, titleText, detailStatusText, closeDetailButton, betCountText, detailTips, firstSvg, emptyResults, loadingLayout, arrowToggle, arrowPanel, secondSvg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
