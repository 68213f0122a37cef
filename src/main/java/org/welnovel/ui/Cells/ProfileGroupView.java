/*
 * Shows a user's stories as a vertical list of plain text rows on a themed background, with a grey
 * "no stories" text beneath the list. The constructor builds the list, its adapter and the empty
 * view once. onAttachedToWindow then refills the shared stories list from the account's stories
 * controller and tells the adapter, so the row count follows the latest attach. Rows carry only a
 * numbered label, and a tap on any row opens the viewer on the user's stories as a whole.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Stories.StoryPeerList;
import org.welnovel.ui.Stories.StoryUtils;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;

/**
 * The stories page of a user's profile: a row for each story of the user this account holds, a
 * tap opening the viewer on them; "no stories" while there are none.
 */
public class ProfileGroupView extends FrameLayout {

    public final RecyclerListView recyclerView;
    private final BaseFragment fragment;
    private final int userId;
    /**
     * Entries of the user's stories, refilled on each attach. The adapter's count reads its size,
     * so it changes only together with a notifyDataSetChanged call.
     */
    private final ArrayList<Integer> stories = new ArrayList<>();
    private final RecyclerListView.SelectionAdapter adapter;

    public ProfileGroupView(Context context, BaseFragment fragment, int userId) {
        super(context);
        this.fragment = fragment;
        this.userId = userId;
        setBackgroundColor(Theme.getColor("key_profile_container_bg"));
        recyclerView = new RecyclerListView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                // Every row is enabled, so each one can be tapped.
                return true;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                // Each row takes the full width and a fixed height of 48dp.
                row.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, AndroidUtilities.dp(48)));
                return new RecyclerListView.ListHolder(row);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(LocaleController.getString("Story", R.string.Story) + " " + (position + 1));
            }

            @Override
            public int getItemCount() {
                return stories.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The tapped position is not passed on, so every row opens the same user's stories. The
        // place provider is built from this list.
        recyclerView.setOnItemClickListener((view, position) ->
                fragment.getStoriesManager().openUserStories(context, userId, StoryUtils.placeProviderOf(recyclerView)));
        TextView emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString("NoStories", R.string.NoStories));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        emptyView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
        emptyView.setGravity(Gravity.CENTER);
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The empty view is added before the list, so it sits beneath the list in drawing order.
        recyclerView.setEmptyView(emptyView);
        addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    /** The list is read again each time the page is shown: stories come and go while it is away. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first means a null entry leaves an empty list rather than the rows of the
        // previous attach.
        stories.clear();
        StoryPeerList.Types.Entry entry = fragment.getMessagesController().getStoriesController().getStories(userId);
        if (entry != null) {
            stories.addAll(entry.stories);
        }
        adapter.notifyDataSetChanged();
    }
}
