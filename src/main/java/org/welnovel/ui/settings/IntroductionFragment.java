/*
 * Shows a settings screen that lists help topics, and each row opens a page in the in-app browser.
 * In onFragmentCreate, computePositions gives every row a fixed index. createView then builds the
 * action bar and the list, and loads the URL configuration into momentInfo before it returns the
 * view. The adapter maps each index to a view type and a localized title, while the click listener
 * maps the same indices to URL getters on momentInfo, so both must keep to the same index fields.
 * Every row is rebound whenever the fragment resumes.
 */
package org.welnovel.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.IntroUrlObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextCenterCell;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.ViewUtils;
import org.welnovel.ui.moment.UrlConfig;
import org.welnovel.ui.ptactivities.InnerBrowseActivity;

public class IntroductionFragment extends BaseFragment
{
    /**
     * Set in createView and not read elsewhere in this class; the adapter keeps its own reference.
     */
    private Context context;
    private RecyclerListView listView;
    private IntroAdapter adapter;
    /**
     * URL configuration read by the click listener; it stays null until createView calls
     * loadMomentInfo.
     */
    private IntroUrlObject momentInfo;
    /**
     * Every row position starts at -1 so that no real adapter position can match it before
     * computePositions runs.
     */
    private int headerIndex = -1;
    private int itemCount = -1;
    private int addFriendIndex = -1;
    private int privateChatIndex = -1;
    private int groupCreateIndex = -1;
    private int groupAddIndex = -1;
    private int momentIndex = -1;
    private int redPacketIndex = -1;
    private int botUsageIndex = -1;
    private int editInfoIndex = -1;

    private void loadMomentInfo()
    {
        momentInfo = UrlConfig.getInstance().getProxyConfig();
    }

    /**
     * Numbers the rows in display order from 0: header 0, addFriend 1, privateChat 2, groupCreate
     * 3, groupAdd 4, moment 5, redPacket 6, botUsage 7, editInfo 8, which gives itemCount 9.
     * Swapping two of these lines swaps the rows on screen. A new topic needs an index here, a
     * title in onBindViewHolder and a URL in the click listener.
     */
    private void computePositions()
    {
        int index = 0;
        headerIndex = index++;
        addFriendIndex = index++;
        privateChatIndex = index++;
        groupCreateIndex = index++;
        groupAddIndex = index++;
        momentIndex = index++;
        redPacketIndex = index++;
        botUsageIndex = index++;
        editInfoIndex = index++;
        itemCount = index;
    }

    @Override
    public boolean onFragmentCreate()
    {
        // Positions must be set before createView attaches the adapter, because getItemCount and
        // getItemViewType read them.
        computePositions();
        return true;
    }

    @Override
    public void onFragmentDestroy()
    {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context)
    {
        this.context = context;
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Introduction", R.string.Introduction));
        actionBar.setAllowOverlayTitle(true);
        actionBar.applyDefaultStyle();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener()
        {
            @Override
            public void onItemClick(int id)
            {
                // Only menu id -1 is handled, and it closes this fragment.
                if (id == -1)
                {
                    IntroductionFragment.this.finishFragment();
                }
            }
        });

        adapter = new IntroAdapter(context);
        // The FrameLayout is kept in fragmentView and returned as the fragment's view. The list is
        // its only child.
        fragmentView = new FrameLayout(context);
        FrameLayout contentView = (FrameLayout) fragmentView;
        contentView.setBackgroundColor(Theme.getColor("fragmentBackground"));

        // The list fills the whole frame and gets a vertical linear layout manager.
        listView = new RecyclerListView(context, null,null);
        listView.setVerticalScrollBarEnabled(false);
        ViewUtils.setLinearLayoutManager(context, 1, false, listView);
        contentView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Every page opens with hideTitle set. If the position matches no topic index, the
                // bundle holds only that flag and no url.
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideTitle", true);
                if (position == addFriendIndex)
                {
                    bundle.putString("url", momentInfo.getIntroAddFriend());
                } else if (position == privateChatIndex)
                {
                    bundle.putString("url", momentInfo.getIntroPrivateChat());
                } else if (position == groupCreateIndex)
                {
                    bundle.putString("url", momentInfo.getIntroGroupCreate());
                } else if (position == groupAddIndex)
                {
                    bundle.putString("url", momentInfo.getIntroGroupAdd());
                } else if (position == momentIndex)
                {
                    bundle.putString("url", momentInfo.getIntroMoment());
                } else if (position == redPacketIndex)
                {
                    bundle.putString("url", momentInfo.getIntroRedPacket());
                } else if (position == botUsageIndex)
                {
                    bundle.putString("url", momentInfo.getIntroBotUsage());
                } else if (position == editInfoIndex)
                {
                    bundle.putString("url", momentInfo.getIntroEditInfo());
                }

                // The browser is pushed onto the fragment stack, so going back returns to this
                // list.
                presentFragment(new InnerBrowseActivity(bundle));
            }
        });
        // Loaded before the view is returned and shown, so momentInfo is already set when a row
        // can first be tapped.
        loadMomentInfo();
        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // adapter is still null if onResume runs before createView; after that, every row is
        // rebound.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the header spacer and the topic rows from the index fields of the enclosing fragment.
     */
    private class IntroAdapter extends RecyclerListView.SelectionAdapter
    {
        private Context context;

        public IntroAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder)
        {
            int adapterPosition = holder.getAdapterPosition();
            // The header spacer cannot be selected, while every topic row can.
            return adapterPosition != IntroductionFragment.this.headerIndex;
        }

        @Override
        public int getItemCount()
        {
            return itemCount;
        }

        @Override
        public int getItemViewType(int i)
        {
            // The header is type 0 and every other position is type 1. onCreateViewHolder switches
            // on these same numbers.
            if (i == headerIndex)
            {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int viewType = holder.getItemViewType();
            switch (viewType)
            {
                // The header is an empty cell 20dp tall that spaces the list from the action bar.
                case 0:
                {
                    ((EmptyCell) holder.itemView).setHeight(AndroidUtilities.dp(20));
                    break;
                }

                case 1:
                {
                    TextSettingsCell textCell = (TextSettingsCell) holder.itemView;
                    // If the position matches no topic index, the row keeps this empty text.
                    String text = "";
                    if (position == addFriendIndex)
                    {
                        text = LocaleController.getString("IntroAddFriend", R.string.IntroAddFriend);
                    } else if (position == privateChatIndex)
                    {
                        text = LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat);
                    } else if (position == groupCreateIndex)
                    {
                        text = LocaleController.getString("IntroGroupCreate", R.string.IntroGroupCreate);
                    } else if (position == groupAddIndex)
                    {
                        text = LocaleController.getString("IntroGroupAdd", R.string.IntroGroupAdd);
                    } else if (position == momentIndex)
                    {
                        text = LocaleController.getString("IntroMoment", R.string.IntroMoment);
                    } else if (position == redPacketIndex)
                    {
                        text = LocaleController.getString("IntroRedPacket", R.string.IntroRedPacket);
                    }else if (position == botUsageIndex)
                    {
                        text = LocaleController.getString("IntroBotUsage", R.string.IntroBotUsage);
                    } else if (position == editInfoIndex)
                    {
                        text = LocaleController.getString("IntroEditInfo", R.string.IntroEditInfo);
                    }
                    textCell.setArrowVisible(true);
                    // The second argument is false only for editInfoIndex, which is the last row,
                    // and true for every other row.
                    textCell.setText(text, position == editInfoIndex ? false : true);

                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            switch (viewType)
            {
                case 0:
                {
                    view = new EmptyCell(context);
                    break;
                }
                case 1:
                {
                    view = new TextSettingsCell(context);
                    // a topic's title is a whole sentence: it wraps
                    ((TextSettingsCell) view).setMultiline(true);
                    view.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    break;
                }
                case 2:
                {
                    view = new TextCenterCell(context);
                    break;
                }
                default:
                {
                    view = new EmptyCell(context);
                    break;
                }
            }
            return new RecyclerListView.ListHolder(view);
        }
    }

    /**
     * Wraps the link touch handling of LinkMovementMethod: any exception is logged through FileLog
     * and the touch is reported as not handled (false) instead of being thrown to the caller.
     */
    private static class SafeLinkMovementMethod extends LinkMovementMethod
    {
        @Override
        public boolean onTouchEvent(@NonNull TextView widget, @NonNull Spannable buffer, @NonNull MotionEvent event)
        {
            try
            {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e)
            {
                FileLog.e(e);
            }
            return false;
        }
    }
}
