/*
 * Builds a vertical header of up to three parts: an optional search view, a top menu and a footer
 * menu, each menu a LinearLayout of icon-and-text rows made by addRow. Both menus and several rows
 * start hidden, and the owning list reveals them through the show methods and setShowNearby after
 * construction. Every row and the search view forward taps to the MenuCallback set with
 * setMenuCallback, and do nothing while none is set.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;

/**
 * The head of a contact list: a search bar, then the entries that lead elsewhere (new friends,
 * group chats, channels, people nearby; add a friend, invite friends, create a group), each shown
 * when the list asks for its part of the menu.
 */
public class ContactSectionView extends LinearLayout {

    /**
     * Receives taps on the header's entries; onSearchViewAttached hands over the search view once
     * a callback is set and the view exists.
     */
    public interface MenuCallback {
        void onChannelsClick();

        void onGroupChatsClick();

        void onSearchClick();

        void onAddFriendClick();

        void onInviteFriendsClick();

        void onCreateGroupClick();

        void onNearbyClick();

        void onNewFriendsClick();

        void onSearchViewAttached(SearchView searchView);
    }

    private final SearchView searchView;
    private final LinearLayout topMenu;
    private final LinearLayout footerMenu;
    private final View nearbyRow;
    private final View addFriendRow;
    private final View createGroupRow;
    private MenuCallback menuCallback;

    public ContactSectionView(Context context, boolean isSearch, boolean needSearchView, boolean needEmptySearchView) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // Either flag creates the search view; with both false it is null, and setSearchCallback
        // and setMenuCallback then skip it.
        if (needSearchView || needEmptySearchView) {
            searchView = new SearchView(context);
            searchView.setHint(LocaleController.getString("SearchContactOrUserName", R.string.SearchContactOrUserName));
            searchView.setOnClickListener(v -> {
                if (menuCallback != null) {
                    menuCallback.onSearchClick();
                }
            });
            // An empty search view keeps the place of one that lies over the list.
            searchView.setVisibility(needEmptySearchView ? INVISIBLE : VISIBLE);
            addView(searchView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        } else {
            searchView = null;
        }

        topMenu = new LinearLayout(context);
        topMenu.setOrientation(VERTICAL);
        // Hidden until showTopMenu; its nearby row stays hidden on top of that until
        // setShowNearby(true).
        topMenu.setVisibility(GONE);
        addRow(topMenu, R.drawable.icon_dropdown_notice, "NewFriends", R.string.NewFriends, () -> menuCallback.onNewFriendsClick());
        // the contacts page opens the user's groups (GroupChannelFragment) from onCreateGroupClick
        addRow(topMenu, R.drawable.icon_contacts_add, "GroupChats", R.string.GroupChats, () -> menuCallback.onCreateGroupClick());
        addRow(topMenu, R.drawable.icon_discover_video, "Channels", R.string.Channels, () -> menuCallback.onChannelsClick());
        nearbyRow = addRow(topMenu, R.drawable.icon_discover_peoplenearby, "NearbyPeoples", R.string.NearbyPeoples, () -> menuCallback.onNearbyClick());
        nearbyRow.setVisibility(GONE);
        addView(topMenu, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        footerMenu = new LinearLayout(context);
        footerMenu.setOrientation(VERTICAL);
        addFriendRow = addRow(footerMenu, R.drawable.icon_contact_addfriend, "AddFriend", R.string.AddFriend, () -> menuCallback.onAddFriendClick());
        addFriendRow.setVisibility(GONE);
        createGroupRow = addRow(footerMenu, R.drawable.icon_contacts_add, "NewGroup", R.string.NewGroup, () -> menuCallback.onCreateGroupClick());
        createGroupRow.setVisibility(GONE);
        addRow(footerMenu, R.drawable.icon_contact_add_mobilecontact, "InviteFriends", R.string.InviteFriends, () -> menuCallback.onInviteFriendsClick());
        // The footer starts hidden with only its invite row visible inside; showAddButton and
        // showCheckMenu each reveal the footer together with their own row.
        footerMenu.setVisibility(GONE);
        addView(footerMenu, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /**
     * Returns the row so the constructor can keep handles on rows shown or hidden later; key and
     * text pick the localized label.
     */
    private View addRow(LinearLayout parent, int icon, String key, int text, Runnable onClick) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(Theme.getSelectorDrawable(false));
        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(icon);
        row.addView(iconView, LayoutHelper.createLinear(40, 40, 16, 0, 0, 0));
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setText(LocaleController.getString(key, text));
        row.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 0));
        // This null check lets the lambdas passed in call menuCallback directly: a tap before
        // setMenuCallback is ignored.
        row.setOnClickListener(v -> {
            if (menuCallback != null) {
                onClick.run();
            }
        });
        parent.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        return row;
    }

    public void setMenuCallback(MenuCallback callback) {
        menuCallback = callback;
        if (callback != null && searchView != null) {
            // Called at once so the owner can wire the search view as soon as it takes the
            // callback.
            callback.onSearchViewAttached(searchView);
        }
    }

    public void setSearchCallback(SearchView.SearchListener callback) {
        if (searchView != null) {
            searchView.setCallback(callback);
        }
    }

    public void setShowNearby(boolean showNearby) {
        // Only the row changes; it shows only once showTopMenu has made the top menu visible.
        nearbyRow.setVisibility(showNearby ? VISIBLE : GONE);
    }

    public void showTopMenu() {
        topMenu.setVisibility(VISIBLE);
    }

    public void showFooterMenu() {
        footerMenu.setVisibility(VISIBLE);
    }

    public void showAddButton() {
        footerMenu.setVisibility(VISIBLE);
        addFriendRow.setVisibility(VISIBLE);
    }

    public void showCheckMenu() {
        footerMenu.setVisibility(VISIBLE);
        createGroupRow.setVisibility(VISIBLE);
    }

    /** The list ends in a bar of its own; the header then keeps only its search. */
    public void showBottomBar() {
        // Hides the whole footer, including any rows showAddButton or showCheckMenu turned on;
        // calling either of them again shows it back.
        footerMenu.setVisibility(GONE);
    }
}
