/*
 * Builds a settings list with one radio row per entry of MINUTES. The saved value in UserConfig is
 * the only state: each bind reads it to decide which row is checked. A tap writes that row's
 * value, posts the update and rebinds every row so the check moves. Only the back item closes the
 * screen.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.RadioCell;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The account's auto-delete time for the messages of new chats: off, a day, a week or a month.
 * The choice is kept in minutes (UserConfig) and AUTO_DELETE_UPDATED tells the security screen.
 */
public class AutoDeleteMessagesFragment extends BaseFragment {

    /**
     * Minutes, in display order, since the row position indexes this array directly: 0 means off,
     * then 1440 (one day), 10080 (seven days) and 44640 (31 days).
     */
    private static final int[] MINUTES = {0, 24 * 60, 7 * 24 * 60, 31 * 24 * 60};

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // Only item id -1 finishes the fragment; any other id is ignored.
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
                // Every row is tappable, including the off row.
                return true;
            }

            @Override
            public int getItemCount() {
                return MINUTES.length;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RadioCell cell = new RadioCell(parent.getContext());
                cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                return new RecyclerListView.ListHolder(cell);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int minutes = MINUTES[position];
                // The formatter takes seconds, so minutes are multiplied by 60 (10080 gives
                // 604800); zero gets the off string instead. The check uses exact equality with
                // the saved minutes, so a saved value not in MINUTES leaves no row checked. The
                // last row gets no divider.
                String text = minutes > 0 ? LocaleController.formatTTLString(minutes * 60)
                        : LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff);
                ((RadioCell) holder.itemView).setTextAndCheck(text, getUserConfig().getAutoDeleteMinutes() == minutes, position != MINUTES.length - 1);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            // The value is saved before the notification is posted, so observers that read
            // UserConfig see the new one. The full rebind also unchecks the row that was checked
            // before.
            getUserConfig().setAutoDeleteMinutes(MINUTES[position]);
            getNotificationCenter().postNotificationName(NotificationCenter.AUTO_DELETE_UPDATED);
            adapter.notifyDataSetChanged();
        });
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f));
        fragmentView = layout;
        return layout;
    }
}
