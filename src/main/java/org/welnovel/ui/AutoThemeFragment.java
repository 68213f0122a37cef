/*
 * Shows a two-row radio list whose check comes from the boolean "isAutoTheme" in the account's
 * preferences, read again on every bind. A tap writes the boolean and copies it into autoNightMode
 * on the main MessagesController instance, then rebinds both rows. Row 0 stands for true and row 1
 * for false, so exactly one row is checked whatever is stored.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * Automatic theme: follow the system's night mode, or off. The choice is kept as "isAutoTheme" in
 * the account's settings, which the chat settings read back when they come to the front.
 */
public class AutoThemeFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AutoTheme", R.string.AutoTheme));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 finishes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        RecyclerListView.SelectionAdapter adapter = new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                // A fixed two rows. The mapping of position 0 to on and 1 to off is written out
                // both in onBindViewHolder and in the click listener, so a new row means changing
                // both.
                return 2;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RadioCell cell = new RadioCell(parent.getContext());
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                return new RecyclerListView.ListHolder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The value comes from the preferences, not a field, so the rebind after a tap
                // shows what was just written.
                boolean auto = isAutoTheme();
                RadioCell cell = (RadioCell) holder.itemView;
                if (position == 0) {
                    cell.setTextAndCheck(LocaleController.getString("FollowSystem", R.string.FollowSystem), auto, true);
                } else {
                    // Because it uses !auto, the two rows always disagree. Only the first row
                    // draws a divider.
                    cell.setTextAndCheck(LocaleController.getString("Disable", R.string.Disable), !auto, false);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            // Any position other than 0 is the only other row, so it means off.
            boolean auto = position == 0;
            // apply() updates the in-memory preferences at once and writes to disk later. The
            // preference goes to this fragment's account config, while the flag below is set on
            // the main instance's controller.
            getAccountConfig().getPreferences().edit().putBoolean("isAutoTheme", auto).apply();
            MessagesController.getMainInstance().autoNightMode = auto;
            adapter.notifyDataSetChanged();
        });
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
        fragmentView = layout;
        return layout;
    }

    /**
     * When the key has never been written this returns false, so "Disable" shows checked.
     */
    private boolean isAutoTheme() {
        return getAccountConfig().getPreferences().getBoolean("isAutoTheme", false);
    }
}
