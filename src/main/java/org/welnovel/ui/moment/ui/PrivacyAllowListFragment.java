/*
 * Shows, read only, the users a privacy setting names, from a state code and a comma-separated id
 * list in the fragment arguments. onFragmentCreate picks the title and builds allowList before
 * createView runs; the adapter then binds each id to a cached user's name and small avatar. State
 * "2" carries no list and shows a single row for the signed-in user.
 */
package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.moment.view.potatoswiperefresh.SwipeRefreshLayout;

public class PrivacyAllowListFragment extends BaseFragment{
   private RecyclerListView recyclerView;
   private PrivacyAllowListFragment.AllowListAdapter adapter;
   private String title;
   private LinearLayoutManager layoutManager;
   private SwipeRefreshLayout refreshLayout;
   /**
    * Ids as strings. Stays null for state "2" or when there are no arguments, and the adapter then
    * shows one row for the signed-in user.
    */
   private List<String> allowList;
    @Override
    public boolean onFragmentCreate() {
        BaseBundle bundle = arguments;
        if(null != bundle){
            String state = bundle.getString("state");
            // State "2" leaves allowList null; any other state splits the list on commas, e.g.
            // "12,34,56" becomes [12, 34, 56].
            if(state.equals("2")){
                title = LocaleController.getString("onlyVisToYourself", R.string.onlyVisToYourself);
            }else {
                String mallowList = bundle.getString("allowList");
                allowList = new ArrayList<>(Arrays.asList(mallowList.split(",")));
                // For state "3" the first entry equal to the signed-in user's id is removed and
                // the loop stops; with id 34 the example becomes [12, 56]. States other than 2, 3
                // and 4 get a list but no title.
                if(state.equals("3")){
                    title = LocaleController.getString("Visiablefriend", R.string.Visiablefriend);
                    for(int i = 0; i < allowList.size(); i++){
                        if(allowList.get(i).equals(getUserConfig().getClientUserId()+"")){
                            allowList.remove(allowList.get(i));
                            break;}
                    }
                }else if(state.equals("4")){
                    title = LocaleController.getString("INVisiablefriend", R.string.INVisiablefriend);
                }
            }
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(title);
        actionBar.setBackButtonDrawable(Theme.getTintedDrawable(context,R.drawable.ic_ab_back, Theme.getColor("location_momentLocationCancle")));
        actionBar.setTitleColor(Theme.getColor("location_momentLocationCancle"));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int i) {
                switch (i){
                    case -1:
                        finishFragment();
                        break;
                }
            }
        });
        fragmentView = new FrameLayout(context);
        FrameLayout rootLayout = (FrameLayout) fragmentView;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.layout_recyclerlistview, null);
        rootLayout.addView(view, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        refreshLayout = view.findViewById(R.id.swipeToLoadLayout);

        // The refresh layout wraps the list but stays disabled, so pulling down does nothing.
        refreshLayout.setEnabled(false);
        //获取RecyclerView
        recyclerView = view.findViewById(R.id.swipe_target);

        recyclerView.setVerticalScrollBarEnabled(true);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setGlowColor(AvatarDrawable.getColorForId(5));

        adapter = new PrivacyAllowListFragment.AllowListAdapter(context);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        return fragmentView;
    }

    private class AllowListAdapter extends RecyclerView.Adapter{
        private Context context;

        public AllowListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Without a list there is exactly one row, bound to the current user.
            return allowList != null ? allowList.size() :1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PrivacyAllowListFragment.AllowListAdapter.AllowListViewHolder mholder = (PrivacyAllowListFragment.AllowListAdapter.AllowListViewHolder) holder;
            String name = "Unknown";
            TLRPC.User user;
            if(allowList != null) {
                // An entry that does not parse as an integer is bound as an unknown user.
                try {
                    // The user comes only from the messages controller's cache; an id not held
                    // there yields null.
                    user = getMessagesController().getUser(Integer.parseInt(allowList.get(position)));
                } catch (Exception e){
                    user = null;
                }
            }else {
                // The single row for a missing list shows the signed-in user.
                user = getUserConfig().getCurrentUser();
            }
            mholder.avatarView.setCornerRadius(AndroidUtilities.dp(37));
            // A user missing from the cache keeps the "Unknown" name and gets a placeholder avatar.
            if (user != null) {
                name = UserObjectUtils.getFullName(user);
                TLRPC.FileLocation photoPath = null;
                if (user.photo != null) {
                    photoPath = user.photo.photo_small;
                }
                AvatarDrawable avatarDrawable = new AvatarDrawable(user, false);
                mholder.avatarView.setImageWithThumb(photoPath, "37_37", avatarDrawable);
            } else {
                mholder.avatarView.setImageWithThumb(null, "37_37", new AvatarDrawable(user, false));
            }

            mholder.nameView.setText(name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View rootLayout = layoutInflater.inflate(R.layout.item_allowlist,null);
            // The divider is colored from the theme each time a row view is created.
            rootLayout.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("divider"));
            PrivacyAllowListFragment.AllowListAdapter.AllowListViewHolder allowListViewHolder = new PrivacyAllowListFragment.AllowListAdapter.AllowListViewHolder(rootLayout);

            return allowListViewHolder;
        }

        /**
         * Holds the name and avatar views found once per inflated row, so binding does no view
         * lookups.
         */
        private class AllowListViewHolder extends RecyclerView.ViewHolder{
            public TextView nameView;
            public BackupImageView avatarView;

            public AllowListViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.itemname);
                nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                avatarView = itemView.findViewById(R.id.itemavatar);
            }

        }
    }
}
