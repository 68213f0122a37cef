/*
 * Feeds a sectioned friends list to a RecyclerView. Position 0 is a header, then comes each
 * section's contacts in sectionTitles order, and last a contact-count footer; with no contacts a
 * filler view replaces the footer. loadContacts asks ContactsController to sort and notify, and
 * applyContacts then copies its groupedContacts and groupTitles. The star and online sections are
 * moved to the front when present. getSectionForPosition, getPositionInSection and
 * getSectionStartPosition all map adapter position p to item index p - 1 across the sections.
 * Check marks come from a caller's list of selected user ids.
 */
package org.welnovel.ui.fragments;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.ContactSectionView;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.ptcells.UserCell;

import sectioned.SectionedAdapter;

public class FriendsSectionAdapter extends SectionedAdapter {

    private ArrayList<String> sectionTitles = new ArrayList<>();
    /**
     * Ids are held as Long, so lookups must box a long (see onBindViewHolder).
     */
    private ArrayList<Long> selectedUsers = new ArrayList<>();
    private SearchView.SearchListener searchCallback;
    /**
     * Maps a localized section title to that section's contacts. The lists are the controller's
     * own objects, not copies.
     */
    private HashMap<String, ArrayList<TLRPC.ContactItem>> sectionItems = new HashMap<>();
    private ContactClickCallback clickCallback;
    private ContactSectionView.MenuCallback menuCallback;
    private ContactSectionView headerView;
    private boolean needSearchView = true;
    private boolean needEmptySearchView = true;
    private int accountId = UserConfig.selectedAccount;

    private boolean hasTopMenu;
    private boolean hasFooterMenu;
    private boolean hasCheckMenu;
    private boolean hasBottomBar;
    private boolean hasAddButton;

    /**
     * totalCount counts rows across all groups and sets the list length. contactCount is only the
     * number shown in the footer.
     */
    private int totalCount = 0;
    private int contactCount = 0;
    /**
     * Check boxes start hidden (GONE) until setContactVisibility changes this and the rows are
     * rebound.
     */
    private int visibility = View.GONE;
    private boolean showNearby = true;

    public void setContactVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void clearSelection() {
        // setSelectedUsers stores the caller's list itself, so this also empties the caller's
        // list.
        if (selectedUsers != null) {
            selectedUsers.clear();
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<String> getSectionTitles() {
        return sectionTitles;
    }

    public boolean hasOnlineFriends() {
        // The localized title is the map key, so it must match the key ContactsController uses for
        // that group.
        return sectionItems.containsKey(LocaleController.getString("OnlineFriend", R.string.OnlineFriend));
    }

    public boolean hasStarFriends() {
        return sectionItems.containsKey(LocaleController.getString("StarFriend", R.string.StarFriend));
    }

    public FriendsSectionAdapter enableTopMenu() {
        this.hasTopMenu = true;
        return this;
    }

    public FriendsSectionAdapter enableFooterMenu() {
        this.hasFooterMenu = true;
        return this;
    }

    public FriendsSectionAdapter enableAddButton() {
        this.hasAddButton = true;
        return this;
    }

    public FriendsSectionAdapter enableCheckMenu() {
        this.hasCheckMenu = true;
        return this;
    }

    public FriendsSectionAdapter enableBottomBar() {
        this.hasBottomBar = true;
        return this;
    }

    public void setClickCallback(ContactClickCallback callback) {
        this.clickCallback = callback;
    }

    public void setMenuCallback(ContactSectionView.MenuCallback menuCallBack) {
        this.menuCallback = menuCallBack;
    }

    public void setNeedEmptySearchView(boolean needEmptySearchView) {
        this.needEmptySearchView = needEmptySearchView;
    }

    public void setNeedSearchView(boolean needSearchView) {
        this.needSearchView = needSearchView;
    }

    public void setSearchCallback(SearchView.SearchListener searchViewCallback) {
        this.searchCallback = searchViewCallback;
    }

    public void setSelectedUsers(ArrayList<Long> select) {
        // Stored by reference; later changes by the caller appear at the next bind.
        selectedUsers = select;
    }

    public void setShowNearby(boolean showNearby) {
        this.showNearby = showNearby;
        // The live header is updated at once, and a full rebind covers a header created later.
        if (headerView != null) {
            headerView.setShowNearby(showNearby);
        }
        notifyDataSetChanged();
    }

    public void loadContacts() {
        final FriendsSectionAdapter adapter = this;
        // The array passed to the callback is ignored; applyContacts reads the controller's fields
        // instead.
        ContactsController.getInstance(accountId).sortAndNotify(contacts -> adapter.applyContacts(contacts));
    }

    private void applyContacts(Object[] contacts) {
        int count = 0;
        // Builds into a local map and swaps it into the fields only at the end, so a partly built
        // state is never bound.
        HashMap<String, ArrayList<TLRPC.ContactItem>> sectionItems = new HashMap<>();
        Set<String> keys = ContactsController.getInstance(this.accountId).groupedContacts.keySet();
        for (String key : keys) {
            ArrayList<TLRPC.ContactItem> items = ContactsController.getInstance(this.accountId).groupedContacts.get(key);
            if (items != null) {
                sectionItems.put(key, items);
            }
            // Null groups are skipped and count as zero rows.
            count += items == null ? 0 : items.size();
        }

        ArrayList<String> titles = new ArrayList();
        titles.addAll(ContactsController.getInstance(this.accountId).groupTitles);
        String onlineTitle = LocaleController.getString("OnlineFriend", R.string.OnlineFriend);
        if (sectionItems.containsKey(onlineTitle)) {
            // Star is inserted at index 0 after Online, so it ends up first. Example: groupTitles
            // [A, B] with both present becomes [Star, Online, A, B]. Row counts stay right only if
            // each grouped key appears once among these titles.
            titles.add(0, onlineTitle);
        }
        String starTitle = LocaleController.getString("StarFriend", R.string.StarFriend);
        if (sectionItems.containsKey(starTitle)) {
            titles.add(0, starTitle);
        }

        this.totalCount = count;
        // Taken from the full contact list, so the footer number can differ from the row count.
        this.contactCount = ContactsController.getInstance(this.accountId).contactUserList.size();
        this.sectionTitles.clear();
        this.sectionTitles.addAll(titles);
        this.sectionItems.clear();
        this.sectionItems.putAll(sectionItems);
        // 这里整个数据都更新，就使用直接通知了
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 相加 1 为顶部ContactSection View , 1为底部联系人统计TextView
        int start = 1;
        int end = 1;
        // Example: sections of 3 and 2 contacts give totalCount 5 and 7 rows.
        return totalCount + start + end;
    }

    @Override
    public int getItemViewType(int position) {
        // With contacts, the last row is the footer and every middle row is a contact. With none,
        // there are 2 rows: the header and, at position 1, the type-3 filler.
        if (position == 0) {
            // 顶部视图
            return 0;
        } else if (totalCount > 0 && position == getItemCount() - 1) {
            // 底部联系人统计TextView
            return 2;
        } else {
            if (totalCount <= 0) {
                return 3;
            }
        }
        return 1;
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    @Override
    public int getItemCountForSection(int section) {
        // Out-of-range sections and titles with no list both count as 0.
        if (section >= 0 && section < sectionTitles.size()) {
            String title = sectionTitles.get(section);
            ArrayList<TLRPC.ContactItem> items = sectionItems.get(title);
            if (items == null) {
                return 0;
            }
            return items.size();
        }
        return 0;
    }

    /**
     * Compares adapter positions, since getSectionStartPosition already counts the header.
     * Example: a star section at index 0 with 2 items covers positions 1 and 2.
     */
    private boolean isInStarSection(int position) {
        if (!hasStarFriends()) {
            return false;
        }
        String starTitle = LocaleController.getString("StarFriend", R.string.StarFriend);
        int idx = sectionTitles.indexOf(starTitle);
        if (idx < 0 || idx >= getSectionCount()) {
            return false;
        }
        int sectionStart = getSectionStartPosition(idx);
        int count = getItemCountForSection(idx);
        return position >= sectionStart && position < sectionStart + count;
    }

    @Override
    public int getPositionInSection(int position) {
        int section = getSectionForPosition(position);
        if (section < 0) {
            return -1;
        }
        // Example: section sizes [2, 3] and position 4 give item 3 in section 1. Two items come
        // before that section, so the result is 3 - 2 = 1.
        int itemPosition = position - 1;
        int sectionPosition = 0;
        for (int i = 0; i < section; ++i) {
            sectionPosition += getItemCountForSection(i);
        }
        // 该item在该section中的行数位
        return itemPosition - sectionPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The header (position 0) and the footer, which lies past every section, both return -1.
        int itemPosition = position - 1;
        if (itemPosition < 0) {
            return -1;
        }
        int count = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; ++i) {
            int section = getItemCountForSection(i);
            if (itemPosition >= count && itemPosition < count + section) {
                return i;
            }
            // 累加当前也是用于筛选section
            count += section;
        }
        return -1;
    }

    @Override
    public int getSectionStartPosition(int section) {
        if (section < 0) {
            return -1;
        }
        // Example: section sizes [2, 3] give start positions 1 and 3.
        int count = 1;// 首先需要算上topView这一行
        for (int i = 0; i < section; ++i) {
            count += getItemCountForSection(i);
        }
        return count;
    }

    @Override
    public String getSectionTitle(int section) {
        // Returns null for an index outside sectionTitles.
        if (section >= 0 && section < sectionTitles.size()) {
            return sectionTitles.get(section);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Errors are logged and the row is left unbound. For example, a position with no section
        // makes sectionTitles.get(-1) throw.
        try {
            int type = getItemViewType(position);
            if (type == 0) {
                ((ContactSectionView) holder.itemView).setMenuCallback(this.menuCallback);
                ((ContactSectionView) holder.itemView).setSearchCallback(this.searchCallback);
                ((ContactSectionView) holder.itemView).setShowNearby(this.showNearby);
            } else if (type == 1) {
                final UserCell userCell = (UserCell) holder.itemView;
                // Set on every bind, because recycled cells may come from another section.
                userCell.setNeedStar(isInStarSection(position));
                String sectName = this.sectionTitles.get(getSectionForPosition(position));
                ArrayList<TLRPC.ContactItem> sect = sectionItems.get(sectName);
                if (sect != null) {
                    int sectPosition = getPositionInSection(position);
                    if (sectPosition >= 0 && sectPosition < sect.size()) {
                        final TLRPC.ContactItem item = sect.get(sectPosition);
                        userCell.setCheckVisibility(visibility);
                        // user_id is boxed as Long so it can equal the list's Long entries; a
                        // boxed Integer would never match.
                        userCell.setChecked(this.selectedUsers.contains((long) item.user_id), true);
                        final TLRPC.User user = MessagesController.getInstance(this.accountId).getUser(item.user_id);
                        userCell.setData(user, null, null, 0);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (FriendsSectionAdapter.this.clickCallback != null) {
                                    // Passes the adapter position captured when the row was bound.
                                    FriendsSectionAdapter.this.clickCallback.onContactClick(position, user);
                                }

                            }
                        });
                        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (FriendsSectionAdapter.this.clickCallback != null) {
                                    FriendsSectionAdapter.this.clickCallback.onContactLongClick(user);
                                }

                                // The long press is consumed, so no click follows it.
                                return true;
                            }
                        });
                        // Every contact row is given a divider, including the last one in a
                        // section.
                        userCell.setNeedDivider(true);
                    }
                }
            } else if (type == 2) {
                TextView textView = (TextView) holder.itemView;
                // Shows contactCount, the full contact list size, not the row total.
                textView.setText(LocaleController.formatPluralString("ContactCount", Integer.valueOf(this.contactCount)));
            }

        } catch (Exception e) {
            FileLog.e(e);
        }

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            // Header flags are read only here, at creation. Unlike ContactListAdapter, each flag
            // calls the header method with the matching name.
            ContactSectionView header = new ContactSectionView(parent.getContext(), false, needSearchView, needEmptySearchView);
            view = headerView = header;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (hasFooterMenu) {
                header.showFooterMenu();
            }
            if (hasAddButton) {
                header.showAddButton();
            }
            if (hasCheckMenu) {
                header.showCheckMenu();
            }
            if (hasBottomBar) {
                header.showBottomBar();
            }
            if (hasTopMenu) {
                header.showTopMenu();
            }
        } else if (viewType == 1) {
            view = new UserCell(parent.getContext());
            view.setBackground(Theme.getSelectorDrawable(true));
        } else if (viewType == 2) {
            TextView textView = new TextView(parent.getContext());
            view = textView;
            view.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            textView.setPadding(0, AndroidUtilities.dp(13f), 0, AndroidUtilities.dp(13f));
            textView.setGravity(Gravity.CENTER);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Theme.getColor("key_contacts_count"));
        } else if (viewType == 3) {
            view = new View(parent.getContext());
            view.setBackgroundColor(Theme.getColor("key_global_item_bg"));
            // Filler height is the real screen height minus both action bar heights, four 64dp
            // rows and a 58dp bottom bar. Example at density 1: a 1920 px screen with a 56 px
            // current bar gives 1920 - 56 - 56 - 256 - 58 = 1494.
            int actionBarHeight = AndroidUtilities.dp(56f);
            int count = AndroidUtilities.dp(64f) * 4;
            int bottomBarHeight = AndroidUtilities.dp(58f);
            int finalHeight = AndroidUtilities.getRealScreenSize().y - ActionBar.getCurrentActionBarHeight() - actionBarHeight - count - bottomBarHeight;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight));
        } else {
            // Unknown view types get an empty plain View.
            view = new View(parent.getContext());
        }
        return new RecyclerView.ViewHolder(view) {

        };
    }

    /**
     * Click reports the bound position along with the user; long click reports only the user.
     */
    public interface ContactClickCallback {

        void onContactLongClick(TLRPC.User user);

        void onContactClick(int position, TLRPC.User user);

    }

}
