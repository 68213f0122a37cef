/*
 * Feeds a flat contact list to a RecyclerView. Position 0 is a ContactSectionView header, then
 * comes one UserCell per contact, and the last row shows a plural contact count. loadContacts
 * copies the account's contacts and removes the signed-in user. It then passes the list to
 * sortContacts, whose callback rebinds every row on the UI thread. The enable* builders and
 * setters are read only when the header is created or bound, so they belong before the list is
 * first shown.
 */
package org.welnovel.ui.fragments;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.ContactSectionView;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.ptcells.UserCell;

public class ContactListAdapter extends RecyclerView.Adapter {
    private ArrayList<TLRPC.ContactItem> contacts = new ArrayList<>();
    private SearchView.SearchListener searchCallback;
    private ContactClickCallback clickCallback;
    private ContactSectionView.MenuCallback menuCallback;
    private ContactSectionView headerView;
    private boolean hasTopMenu;
    private boolean hasFooterMenu;
    private boolean hasCheckMenu;
    private boolean hasBottomBar;
    /**
     * Drives getItemCount and the footer text. It stays 0 until loadContacts runs, so an unloaded
     * list shows only the header and the footer.
     */
    private int contactCount = 0;
    private boolean needSearchView = true;
    private boolean needEmptySearchView = true;
    /**
     * The account is fixed when the adapter is built; later account switches do not change it.
     */
    private int accountId = UserConfig.selectedAccount;

    public static void refreshAdapter(ContactListAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

    private void refreshItems() {
        notifyDataSetChanged();
    }

    public ContactSectionView getHeaderView() {
        return headerView;
    }

    public ContactListAdapter enableTopMenu() {
        this.hasTopMenu = true;
        return this;
    }

    public ContactListAdapter enableFooterMenu() {
        this.hasFooterMenu = true;
        return this;
    }

    public ContactListAdapter enableBottomBar() {
        this.hasBottomBar = true;
        return this;
    }

    public ContactListAdapter enableCheckMenu() {
        this.hasCheckMenu = true;
        return this;
    }

    public void setClickCallback(ContactClickCallback callback) {
        this.clickCallback = callback;
    }

    public void loadContacts() {
        contacts.clear();
        contacts.addAll(ContactsController.getInstance(accountId).contactUserList);
        // Only the first entry with the client's own id is removed, since the loop breaks after
        // the removal.
        for (int i = 0; i < contacts.size(); i++) {
            int user_id = contacts.get(i).user_id;
            if (UserConfig.getInstance(this.accountId).getClientUserId() == user_id) {
                contacts.remove(i);
                break;
            }
        }
        // The count is taken after the user's own entry is removed, so the footer never counts
        // them.
        contactCount = contacts.size();
        final ContactListAdapter adapter = this;
        // contacts is the same list that binding reads. The sorted result array is not used, and
        // completion only triggers a full rebind.
        ContactsController.getInstance(accountId).sortContacts(contacts, result -> adapter.onContactsLoaded(result));
    }

    /**
     * The parameter shadows the field and is ignored. The refresh is posted so that
     * notifyDataSetChanged runs on the UI thread.
     */
    private void onContactsLoaded(Object[] contacts) {
        AndroidUtilities.runOnUIThread(this::refreshItems);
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

    @Override
    public int getItemCount() {
        // One row each for the header and the footer. Example: 5 contacts give 7 rows, with the
        // header at 0, contacts at 1 to 5 and the footer at 6.
        return contactCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no contacts there are 2 rows, so position 1 is the footer.
        if (position == 0) {
            // 顶部视图
            return 0;
        } else if (position == getItemCount() - 1) {
            // 底部联系人统计TextView
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            ((ContactSectionView) holder.itemView).setMenuCallback(this.menuCallback);
            ((ContactSectionView) holder.itemView).setSearchCallback(this.searchCallback);
        } else if (type == 1) {
            UserCell userCell = (UserCell) holder.itemView;
            // position - 1 skips the header; position 3 reads contacts[2].
            final TLRPC.User user = MessagesController.getInstance(this.accountId).getUser(this.contacts.get(position - 1).user_id);
            userCell.setData(user, null, null, 0);
            // The listener keeps the user fetched at bind time. Clicks are ignored while no
            // callback is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContactListAdapter.this.clickCallback != null) {
                        ContactListAdapter.this.clickCallback.onContactClick(user);
                    }

                }
            });
        } else if (type == 2) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(LocaleController.formatPluralString("ContactCount", this.contactCount));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            // Flags are applied only when the header is built, so changing them later leaves an
            // existing header unchanged. headerView keeps the most recently created header.
            ContactSectionView header = new ContactSectionView(parent.getContext(), true, needSearchView, needEmptySearchView);
            view = headerView = header;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // As written, the top-menu flag calls showFooterMenu and the footer-menu flag calls
            // showAddButton.
            if (hasTopMenu) {
                header.showFooterMenu();
            }
            if (hasFooterMenu) {
                header.showAddButton();
            }
            if (hasCheckMenu) {
                header.showCheckMenu();
            }
            if (hasBottomBar) {
                header.showBottomBar();
            }
        } else if (viewType == 1) {
            view = new UserCell(parent.getContext());
            view.setBackground(Theme.getSelectorDrawable(false));
        } else if (viewType == 2) {
            TextView textView = new TextView(parent.getContext());
            view = textView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
            textView.setPadding(0, AndroidUtilities.dp(13f), 0, AndroidUtilities.dp(13f));
            textView.setGravity(Gravity.CENTER);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Theme.getColor("key_contacts_count"));
        } else {
            // Unknown view types get an empty plain View.
            view = new View(parent.getContext());
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public interface ContactClickCallback {

        void onContactClick(TLRPC.User user);

    }

}
