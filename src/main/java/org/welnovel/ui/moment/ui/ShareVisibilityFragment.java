/*
 * This fragment shows four visibility options: public, private, a share list and a do-not-share
 * list. When the confirm menu item is tapped, it reports the chosen option to a delegate. Each
 * row's adapter position equals its STATE_ constant, so shareState is both the chosen option and
 * the index of the checked row. The selected user ids come from the "list" argument, from the
 * GroupCreateActivity callback, or from contactRemoved notifications that remove ids. Each change
 * runs updateShareLists, which rebuilds the comma-separated id string for the active list and
 * posts an adapter refresh. Confirm does nothing while a list option is chosen but its id string
 * is empty.
 */
package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.GroupCreateActivity;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.cells.ContactRowCell;

public class ShareVisibilityFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Receives the chosen state, the raw id list and both id strings, in the order they are passed
     * on confirm.
     */
    public interface ShareSelectionDelegate {
        void onShareSelected(int option, ArrayList<Integer> selectedIds, String shareListIds, String excludeListIds);
    }

    /**
     * These values double as the adapter row positions 0 to 3.
     */
    public static final int STATE_PUBLIC = 0;
    public static final int STATE_PRIVATE = 1;
    public static final int STATE_SHARE_LIST = 2;
    public static final int STATE_EXCLUDE_LIST = 3;

    private static final int STATE_DEFAULT = 1;

    private RecyclerListView recyclerView;
    private ShareOptionsAdapter adapter;

    /**
     * -1 means no row is checked. onFragmentCreate replaces it with the "state" argument, or with
     * STATE_PUBLIC when that key is absent. It stays -1 only when there are no arguments.
     */
    private int shareState = -1;

    /**
     * The strings are only written by updateShareLists. In a list state, one holds the
     * comma-separated ids and the other is emptied.
     */
    private String shareListIds = "";
    private String excludeListIds = "";

    private ShareSelectionDelegate delegate;

    /**
     * May be replaced wholesale by the list returned from the picker, so later clear() calls act
     * on that returned list object.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    ShareVisibilityFragment(Bundle bundle) {
        super(bundle);
    }

    /**
     * This compares each attached child's index with shareState, so it relies on child index
     * equalling row position. That holds when all four rows are attached starting from the first.
     */
    private void uncheckOtherCells() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (i != shareState) {
                View childView = recyclerView.getChildAt(i);
                if (childView instanceof ContactRowCell) {
                    ((ContactRowCell) childView).setChecked(false, true);
                }
            }
        }
    }

    /**
     * A null or empty result keeps the previous ids, but the id strings are still rebuilt and the
     * list refreshed.
     */
    private void setSelectedIds(ArrayList selected) {
        if (selected != null && selected.size() > 0) {
            selectedIds = selected;
        }
        updateShareLists();
    }

    /**
     * Choosing a different row clears the ids and rebuilds while shareState still holds the old
     * option, which empties the old list's string before the state switches. Tapping the current
     * list row again keeps its ids and reopens the picker with them.
     */
    private void onOptionClicked(View view, int position) {
        if (shareState != position) {
            selectedIds.clear();
            updateShareLists();
            shareState = position;
            ((ContactRowCell) view).setChecked(true, true);
            uncheckOtherCells();
        }
        if (position == STATE_SHARE_LIST || position == STATE_EXCLUDE_LIST) {
            Bundle args = new Bundle();
            // The picker is told which mode it runs in by which of the two boolean keys is set,
            // and receives the current ids under "ids".
            args.putBoolean(position == STATE_SHARE_LIST ? "isAlwaysShare" : "isNeverShare", true);
            args.putIntegerArrayList("ids", selectedIds);
            GroupCreateActivity fragment = new GroupCreateActivity(args);
            args.putBoolean("isGroup", false);
            args.putBoolean("IsSupperGroup", false);
            // The picker's result comes back through setSelectedIds, which rebuilds the strings
            // for whichever list state is current.
            fragment.setGroupCreateDelegate(list -> setSelectedIds(list));
            presentFragment(fragment);
        }
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Zero ids are skipped. For example, [12, 0, 34] gives "12" then "," at i=0, nothing at i=1,
     * and "34" at i=2, producing "12,34".
     */
    private void updateShareLists() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selectedIds.size(); i++) {
            int id = selectedIds.get(i);
            if (id != 0) {
                ids.append(id);
                if (i < selectedIds.size() - 1) {
                    ids.append(",");
                }
            }
        }
        // The public and private states leave both strings as they are.
        if (shareState == STATE_SHARE_LIST) {
            shareListIds = ids.toString();
            excludeListIds = "";
        } else if (shareState == STATE_EXCLUDE_LIST) {
            excludeListIds = ids.toString();
            shareListIds = "";
        }
        // The refresh is posted to the UI thread because this runs from notification and picker
        // callbacks as well as from click handling.
        AndroidUtilities.runOnUIThread(() -> refreshAdapter());
    }

    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            shareState = arguments.getInt("state", STATE_PUBLIC);
            // The "list" argument seeds the ids, but the strings are not built until createView
            // calls updateShareLists.
            ArrayList<Integer> ids = arguments.getIntegerArrayList("list");
            if (ids != null) {
                selectedIds.addAll(ids);
            }
        }
        // This observer is paired with the removal in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.contactRemoved);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactRemoved);
    }

    /**
     * A null delegate is ignored, so this cannot clear a delegate that was set earlier.
     */
    public void setDelegate(ShareSelectionDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        }
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Share to", R.string.ShareTo));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button, and 1 is the confirm text item added to the menu below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // Confirm is blocked while a list option has no ids.
                    if ((shareState == STATE_SHARE_LIST && TextUtils.isEmpty(shareListIds)) || (shareState == STATE_EXCLUDE_LIST && TextUtils.isEmpty(excludeListIds))) {
                        return;
                    }
                    if (delegate != null) {
                        delegate.onShareSelected(shareState, selectedIds, shareListIds, excludeListIds);
                    }
                    finishFragment();
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        TextView textView = new TextView(context);
        textView.setText(LocaleController.getString("Sure", R.string.OK));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
        textView.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 15f, 0f));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The item id 1 must match the branch in the click handler above.
        menu.addItem(1, textView);
        fragmentView = new FrameLayout(context);

        recyclerView = new RecyclerListView(context, null, null);
        recyclerView.setBackgroundColor(Theme.getColor("moment_windowBackgroundColor"));
        recyclerView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getColorForId(5));
        adapter = new ShareOptionsAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener((view, position) -> onOptionClicked(view, position));
        // This builds the strings from the argument ids before the first bind, so the detail line
        // of the initial row can show.
        updateShareLists();

        ((FrameLayout) fragmentView).addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.contactRemoved) {
            // args[0] is the removed user's id. After a removal, i is stepped back so that the
            // element shifted into slot i is checked too.
            int userId = (int) args[0];
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectedIds.get(i) == userId) {
                    selectedIds.remove(i);
                    i--;
                }
            }
            updateShareLists();
        }
    }

    private class ShareOptionsAdapter extends RecyclerView.Adapter {
        private Context context;

        ShareOptionsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                ContactRowCell cell = new ContactRowCell(context);
                holder = new ShareOptionViewHolder(cell);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The same comma-separated name text is built for every row. Only rows 2 and 3 use it,
            // and each shows it only when its own id string is non-empty. Each id is looked up
            // through getMessagesController().getUser twice.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selectedIds.size(); i++) {
                int id = selectedIds.get(i);
                builder.append(getMessagesController().getUser(id).first_name);
                String lastName = getMessagesController().getUser(id).last_name;
                if (!TextUtils.isEmpty(lastName)) {
                    builder.append(" ");
                    builder.append(lastName);
                }
                if (i < selectedIds.size() - 1) {
                    builder.append(", ");
                }
            }
            if (holder.getItemViewType() == 0) {
                ContactRowCell cell = (ContactRowCell) holder.itemView;
                if (position == 0) {
                    cell.setContent(LocaleController.getString("Public", R.string.PublicState), LocaleController.getString("All friends", R.string.AllFriends), 0, true);
                    cell.setDetailVisible(false);
                } else if (position == 1) {
                    cell.setContent(LocaleController.getString("Private", R.string.privateState), LocaleController.getString("Just me", R.string.JustMe), 0, true);
                    cell.setDetailVisible(false);
                } else if (position == 2) {
                    cell.setContent(LocaleController.getString("Share List", R.string.ShareList), LocaleController.getString("Just selected friends", R.string.JustSelectedFriends), R.drawable.icon_right, true);
                    cell.setDetailVisible(!TextUtils.isEmpty(shareListIds));
                    cell.setDetailText(builder.toString());
                } else if (position == 3) {
                    cell.setContent(LocaleController.getString("Do Not Share List", R.string.DoNotShareList), LocaleController.getString("Exclude selected friends", R.string.ExcludeSelectedFriends), R.drawable.icon_right, true);
                    cell.setDetailVisible(!TextUtils.isEmpty(excludeListIds));
                    cell.setDetailText(builder.toString());
                }
                // A row is checked only when its position equals shareState, so the state -1
                // leaves all rows unchecked.
                cell.setChecked(position == shareState, true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 3 map to type 0. Since getItemCount is 4, onCreateViewHolder only
            // ever receives type 0.
            if (position >= 0 && position < 4) {
                return 0;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        private class ShareOptionViewHolder extends RecyclerView.ViewHolder {

            ShareOptionViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
