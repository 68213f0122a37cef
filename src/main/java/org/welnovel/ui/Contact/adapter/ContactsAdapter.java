/*
 * Shows the account's contacts as a sectioned RecyclerView list, with the signed-in user pinned as
 * the first row. update() passes onContactsLoaded as the callback to
 * ContactsController.sortAndNotify. That callback copies the controller's grouped contacts and
 * group titles, then puts an empty-titled section holding only the client user in front. The
 * SectionedAdapter helpers turn each adapter position into a section and an offset, and binding
 * looks up the contact from those. A click on any row hands the cell's user object to the
 * ItemClickListener.
 */
package org.welnovel.ui.Contact.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ptcells.UserCell;

import adapters.SectionedAdapter;

public class ContactsAdapter extends SectionedAdapter {

    /**
     * Maps each section title to its contacts; the empty title "" holds the self row. It stays
     * null until the first load.
     */
    private HashMap<String, ArrayList<TLRPC.ContactItem>> sectionUsers;
    private ArrayList<String> sectionTitles;
    /**
     * Taken once, when the adapter is built, so a later change of the selected account is not
     * followed.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Total rows across all sections, self row included; getItemCount returns it unchanged.
     */
    private int itemCount = 0;
    private int chatId;

    private ItemClickListener listener;

    /**
     * The cast holds because onCreateViewHolder attaches this handler only to UserCell instances.
     */
    private void onItemClick(View view) {
        UserCell cell = (UserCell) view;
        TlObject object = cell.getUser();
        if (listener != null) {
            listener.onCellClick(cell, object);
        }
    }

    /**
     * Builds everything in locals and assigns the fields only at the end, so the adapter never
     * reads a half-built state. Each group list is copied into a new ArrayList, so later edits to
     * the controller's lists leave the shown rows unchanged until the next load.
     */
    private void onContactsLoaded(final Object[] args) {
        HashMap<String, ArrayList<TLRPC.ContactItem>> sectionUsers = new HashMap<>();
        for (String letter : ContactsController.getInstance(currentAccount).groupedContacts.keySet()) {
            ArrayList<TLRPC.ContactItem> contacts = new ArrayList<>();
            contacts.addAll(ContactsController.getInstance(currentAccount).groupedContacts.get(letter));
            sectionUsers.put(letter, contacts);
        }

        ArrayList<String> sectionTitles = new ArrayList<>();
        sectionTitles.addAll(ContactsController.getInstance(currentAccount).groupTitles);

        int itemCount = 0;
        // Each title in groupTitles must have a list in groupedContacts; otherwise get returns
        // null and size() throws.
        for (int i = 0; i < sectionTitles.size(); i++) {
            itemCount += sectionUsers.get(sectionTitles.get(i)).size();
        }

        // The self section goes in at index 0, so it becomes section 0 and adapter position 0. For
        // example, groups A (3) and B (2) give titles ["", "A", "B"] and itemCount 6.
        sectionTitles.add(0, "");
        // Only user_id is set; onBindViewHolder resolves the full user through MessagesController.
        TLRPC.ContactItem userContact = new TLRPC.ContactItem();
        userContact.user_id = UserConfig.getInstance(currentAccount).getClientUserId();
        ArrayList<TLRPC.ContactItem> userUsers = new ArrayList<>();
        userUsers.add(userContact);
        sectionUsers.put("", userUsers);
        itemCount++;

        this.sectionTitles = sectionTitles;
        this.sectionUsers = sectionUsers;
        this.itemCount = itemCount;
        this.notifyDataSetChanged();
    }

    @Override
    public String getSectionHeaderTitle(int section) {
        if(section >= 0 && sectionTitles != null && section < sectionTitles.size())
            return sectionTitles.get(section);
        return "";
    }

    @Override
    public boolean isEnabled(int position, int section) {
        return position != 0;
    }

    public ArrayList<String> getSectionTitles() {
        // Before the first load this is a new empty list. After it, this is the live list, leading
        // "" included, so a caller that edits it changes the adapter's sections.
        return sectionTitles == null ? new ArrayList<String>() : sectionTitles;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCountForSection(int section) {
        // Section order comes from sectionTitles, while section contents are looked up by title in
        // sectionUsers.
        String title = getSectionHeaderTitle(section);
        ArrayList<TLRPC.ContactItem> arrayList = sectionUsers.get(title);
        return arrayList == null ? 0 :
                arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UserCell userCell = (UserCell) holder.itemView;
        if (position == 0) {
            // Only the self row gets the fixed 90dp height.
            userCell.setFixedHeight(AndroidUtilities.dp(90));
        }

        int sectionIndex = getSectionForPosition(position);
        String title = sectionTitles.get(sectionIndex);
        ArrayList<TLRPC.ContactItem> contactItems = sectionUsers.get(title);
        if (contactItems != null) {
            int offsetInSection = getPositionInSection(position);
            // The bounds check makes a stale position bind nothing instead of throwing.
            if (offsetInSection >= 0 && offsetInSection < contactItems.size()) {
                TLRPC.ContactItem contact = contactItems.get(offsetInSection);
                userCell.setData(MessagesController.getInstance(currentAccount).getUser(contact.user_id), null, null, 0);
            }
        }
        if (position == 0) {
            userCell.setStatusText(LocaleController.getString("SelfInfoCard", R.string.SelfInfoCard));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        UserCell cell;
        if (viewType == 0) {
            cell = new UserCell(parent.getContext(), true);
        } else {
            cell = new UserCell(parent.getContext());
        }
        // Every cell hides its check indicator and routes clicks through onItemClick.
        cell.setCheckVisibility(View.GONE);
        cell.setOnClickListener(v -> onItemClick(v));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    public void update() {
        // The rebuild happens inside the callback, not here, so the rows do not change before
        // sortAndNotify calls back.
        ContactsController.getInstance(currentAccount).sortAndNotify(args -> onContactsLoaded(args));
    }

    @Override
    public int getSectionCount() {
        return sectionTitles == null ? 0 : sectionTitles.size();
    }


    public interface ItemClickListener {
        public void onCellClick(UserCell cell, TlObject object);
    }

}
