/*
 * Builds the automatic-download settings screen for the connection kind given to the constructor.
 * There is a switch for the preset's enabled flag and one switch per media kind in KIND_BITS, each
 * backed by a bit in every entry of the preset's mask array. Taps edit the download controller's
 * preset object in place and then ask the controller to save, so each change persists at once with
 * no separate apply step.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.FileLoader2;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.SwitchTextCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The data settings' automatic media download screen for one connection kind (0 mobile, 1 Wi-Fi,
 * 2 roaming): the preset's switch and its photo, video and document kinds (mask bits 1, 4 and 8,
 * set or cleared in every mask entry). Each change is kept by the download controller.
 */
public class DataAutoDownloadFragment extends BaseFragment {

    /**
     * Photo, video and document bits, in the same index order as the names array built in
     * createView.
     */
    private static final int[] KIND_BITS = {1, 4, 8};

    private final int type;

    public DataAutoDownloadFragment(int type) {
        super();
        this.type = type;
    }

    /**
     * Any type other than 0 or 1 falls back to the roaming preset; for example, type 5 shows
     * roaming.
     */
    private FileLoader2.Preset getPreset() {
        if (type == 0) {
            return getDownloadController().mobilePreset;
        } else if (type == 1) {
            return getDownloadController().wifiPreset;
        }
        return getDownloadController().roamingPreset;
    }

    /**
     * A kind counts as on when its bit is set in at least one mask entry. For example, masks {1,
     * 0, 0} give true for bit 1 and false for bit 4. An empty mask array gives false.
     */
    private boolean hasKind(FileLoader2.Preset preset, int bit) {
        for (int mask : preset.mask) {
            if ((mask & bit) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View createView(Context context) {
        String title;
        if (type == 0) {
            title = LocaleController.getString("WhenUsingMobileData", R.string.WhenUsingMobileData);
        } else if (type == 1) {
            title = LocaleController.getString("WhenConnectedOnWiFi", R.string.WhenConnectedOnWiFi);
        } else {
            title = LocaleController.getString("WhenRoaming", R.string.WhenRoaming);
        }
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        FileLoader2.Preset preset = getPreset();

        SwitchTextCell enabledCell = new SwitchTextCell(context);
        enabledCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        enabledCell.setTextChecked(title, preset.enabled, true);
        // The preset is the controller's own object, so flipping enabled here changes the live
        // setting, and the save call right after persists it.
        enabledCell.setOnClickListener(v -> {
            preset.enabled = !preset.enabled;
            enabledCell.setChecked(preset.enabled);
            getDownloadController().saveAutoDownloadSettings();
        });
        layout.addView(enabledCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        String[] names = {LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
                LocaleController.getString("MediaVideo", R.string.MediaVideo),
                LocaleController.getString("MediaDocument", R.string.MediaDocument)};
        for (int a = 0; a < KIND_BITS.length; a++) {
            // Copied into a local so each click listener captures its own bit rather than the loop
            // variable.
            int bit = KIND_BITS[a];
            SwitchTextCell cell = new SwitchTextCell(context);
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            cell.setTextChecked(names[a], hasKind(preset, bit), a != KIND_BITS.length - 1);
            cell.setOnClickListener(v -> {
                // The new state comes from the preset, not the cell. If the bit is on in any
                // entry, it is cleared from every entry; otherwise it is set in every entry. For
                // example, masks {5, 0} with bit 4 give on = false and become {1, 0}.
                boolean on = !hasKind(preset, bit);
                for (int i = 0; i < preset.mask.length; i++) {
                    preset.mask[i] = on ? preset.mask[i] | bit : preset.mask[i] & ~bit;
                }
                cell.setChecked(on);
                getDownloadController().saveAutoDownloadSettings();
            });
            layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        fragmentView = layout;
        return layout;
    }
}
