/*
 * Builds a screen that lists bytes received over mobile data, Wi-Fi and roaming, read from the
 * account's statistics controller, with a final row that resets those statistics. The three value
 * rows are created once and kept in cells. updateValues refills their text from the controller's
 * current totals when the view is built and after each reset.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.StatsController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * The data settings' network usage screen: per connection kind (mobile, Wi-Fi, roaming) the bytes
 * received as the statistics kept them; the last row resets the statistics.
 */
public class DataUsageFragment extends BaseFragment {

    /**
     * Index 0, 1 and 2 is both the row's position and the connection kind passed to getTotal in
     * updateValues.
     */
    private final TextSettingsCell[] cells = new TextSettingsCell[3];

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("NetUsage", R.string.NetUsage));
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
        for (int a = 0; a < cells.length; a++) {
            cells[a] = new TextSettingsCell(context);
            cells[a].setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            layout.addView(cells[a], LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        TextSettingsCell resetCell = new TextSettingsCell(context);
        resetCell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        resetCell.setTextColor(Theme.getColor("text_important"));
        resetCell.setText(LocaleController.getString("ResetStatistics", R.string.ResetStatistics), false);
        resetCell.setOnClickListener(v -> {
            StatsController.getInstance(currentAccount).reset();
            // Without this refresh the rows would keep showing the totals from before the reset.
            updateValues();
        });
        layout.addView(resetCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Runs only after every entry of cells has been created, since updateValues writes into
        // each one.
        updateValues();
        fragmentView = layout;
        return layout;
    }

    private void updateValues() {
        String[] names = {LocaleController.getString("WhenUsingMobileData", R.string.WhenUsingMobileData),
                LocaleController.getString("WhenConnectedOnWiFi", R.string.WhenConnectedOnWiFi),
                LocaleController.getString("WhenRoaming", R.string.WhenRoaming)};
        StatsController stats = StatsController.getInstance(currentAccount);
        for (int a = 0; a < cells.length; a++) {
            // The loop index is passed to getTotal as the connection kind, so the label at the
            // same index in names must describe that same kind.
            cells[a].setTextAndValue(names[a], AndroidUtilities.formatFileSize(stats.getTotal("received_bytes_", a)), true);
        }
    }
}
