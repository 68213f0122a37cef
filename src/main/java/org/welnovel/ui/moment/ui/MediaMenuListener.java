/*
 * Handles the action-bar menu of the moment media preview opened from the send screen. Item 1
 * opens a bottom sheet with Cancel and Delete rows, and any other item just closes the viewer.
 * Delete removes the previewed view from the send screen's photo container and resets that
 * screen's media state, so the add-media control shows again. Every field it changes belongs to
 * the MomentsSendActivity passed in; the listener keeps only that activity and the target view.
 */
package org.welnovel.ui.moment.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.LayoutHelper;

class MediaMenuListener extends ActionBar.ActionBarMenuListener {
    final MomentsSendActivity activity;
    final View targetView;

    MediaMenuListener(final MomentsSendActivity activity, final View targetView) {
        this.activity = activity;
        this.targetView = targetView;
    }

    @Override
    public void onItemClick(int id) {
        // Item 1 builds the sheet; every other id closes the viewer with close(true), while the
        // delete path below uses close(false).
        if (id == 1) {
            AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(activity.getParentActivity());
            LinearLayout linearLayout=new LinearLayout(activity.getParentActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView cancelView=new TextView(activity.getParentActivity());
            // The text size is passed through AndroidUtilities.dp, so it scales with screen
            // density.
            cancelView.setTextSize(AndroidUtilities.dp(5));
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setTextColor(Theme.getColor("moment_itemContentText"));
            cancelView.setText(LocaleController.getString("Cancel",R.string.Cancel));
            cancelView.setOnClickListener(view -> onCancelClick(view));

            linearLayout.addView(cancelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

            TextView deleteView=new TextView(activity.getParentActivity());
            deleteView.setTextSize(AndroidUtilities.dp(5));
            deleteView.setGravity(Gravity.CENTER);
            deleteView.setText(LocaleController.getString("Delete",R.string.Delete));
            deleteView.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
            // The view passed on is the targetView captured at construction, so Delete removes the
            // previewed media view, not the tapped row.
            deleteView.setOnClickListener(view -> onDeleteClick(targetView,view));

            linearLayout.addView(deleteView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

            builder.setCustomView(linearLayout);
            activity.showDialog(builder.create());
        } else {
            MomentMediaViewer.getInstance().close(true);
        }
    }
    
    private void onCancelClick(View view){
        activity.dismissCurrentDialog();
    }
    
    /**
     * deleteView is the targetView, not the Delete text. The dialog is dismissed first, then the
     * container is emptied and hidden and the add-media control shown again. isVideo is cleared
     * before updateSendButton runs. mediaPath and selectedPhotos are then reset to null and a new
     * empty map, so nothing from the removed media remains on the screen.
     */
    private void onDeleteClick(View deleteView, View view){
        activity.dismissCurrentDialog();
        activity.photoContainer.removeView(deleteView);
        activity.photoContainer.setVisibility(View.GONE);
        activity.addMediaView.setVisibility(View.VISIBLE);
        activity.isVideo = false;
        activity.updateSendButton();
        activity.mediaLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        activity.mediaPath = null;
        activity.selectedPhotos = new HashMap<>();
        MomentMediaViewer.getInstance().close(false);
    }
}
