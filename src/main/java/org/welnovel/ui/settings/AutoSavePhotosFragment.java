/*
 * Builds a settings screen with one switch that turns saving received photos to the gallery on and
 * off. The switch takes its starting state from the media controller. Each tap asks the controller
 * to toggle the setting and then reads the setting back, so the switch shows what the controller
 * holds rather than a value kept here.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The data settings' "auto save photos" screen: one switch, whether received photos are saved to
 * the gallery (the media controller's setting).
 */
public class AutoSavePhotosFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only the back arrow's id, -1, closes the screen. No other menu items are added,
                // so other ids do nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        SwitchTextCell cell = new SwitchTextCell(context);
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setTextChecked(LocaleController.getString("AutoSavePhotos", R.string.AutoSavePhotos), MediaController.getInstance().canSaveToGallery(), false);
        cell.setOnClickListener(v -> {
            MediaController.getInstance().toggleSaveToGallery();
            // The state is read back after the toggle instead of negating the switch. This keeps
            // the switch equal to the controller's value even if the toggle did not change it.
            cell.setChecked(MediaController.getInstance().canSaveToGallery());
        });
        layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        fragmentView = layout;
        return layout;
    }
}
