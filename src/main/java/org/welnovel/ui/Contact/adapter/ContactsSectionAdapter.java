/*
 * Shows up to three sections: the account's contacts without the signed-in user, collected group
 * dialogs and collected channel dialogs. Each section appears only when it has items at load time.
 * Localized titles serve as both header text and keys into sectionItems. loadSections rebuilds the
 * sections when the adapter is built and whenever onSearchCleared gets an empty query. getItemAt
 * maps a flat position to an item, and the item's runtime class picks either a UserCell or a
 * compact DialogCell. getItemCount also switches an optional empty view, and every row reports its
 * bound position and item to the SectionClickListener.
 */
package org.welnovel.ui.Contact.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.DialogCell;
import org.welnovel.ui.ptcells.UserCell;

import adapters.SectionedAdapter;

public class ContactsSectionAdapter extends SectionedAdapter {

    /**
     * Titles in display order; each one is also the key of its list in sectionItems.
     */
    private List<String> sectionTitles = new ArrayList<>();
    /**
     * Raw lists: the contacts section holds ContactItem objects, and the group and channel
     * sections hold the controller's own dialog lists.
     */
    private HashMap<String, ArrayList> sectionItems = new HashMap<>();
    private View emptyView;
    /**
     * Captured once, when the adapter is built; later account switches are not followed.
     */
    private int currentAccount = UserConfig.selectedAccount;

    private SectionClickListener clickListener;

    public ContactsSectionAdapter() {
        loadSections();
    }

    /**
     * Subtracts the sizes of all earlier sections to get an index within the section. For example,
     * with sections of 4 and 3 items, position 5 lies in section 1 and becomes index 1 there.
     */
    private Object getItemAt(int position) {
        int section = getSectionForPosition(position);
        for (int i = 0; i < section; i++) {
            position -= getCountForSection(i);
        }
        return sectionItems.get(getSectionHeaderTitle(section)).get(position);
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    @Override
    public String getSectionHeaderTitle(int section) {
        // There is no bounds check, so an invalid index throws.
        return sectionTitles.get(section);
    }

    /**
     * Clears and refills both collections but does not notify; onSearchCleared sends the
     * notification itself.
     */
    public void loadSections() {
        sectionTitles.clear();
        sectionItems.clear();

        ArrayList<TLRPC.ContactItem> contacts = new ArrayList<>();
        for (TLRPC.ContactItem contactItem : ContactsController.getInstance(
                currentAccount).contactUserList) {
            // Leaves out the signed-in user's own contact entry.
            if (UserConfig.getInstance(currentAccount).getClientUserId() == contactItem.user_id) {
                continue;
            }
            contacts.add(contactItem);
        }
        // An empty section is left out entirely, so no bare header is shown.
        if (contacts.size() > 0) {
            String contactTag = LocaleController.getString("Contacts", R.string.Contacts);
            sectionItems.put(contactTag, contacts);
            sectionTitles.add(contactTag);
        }


        // The dialog lists are stored by reference, so later changes in MessagesController show
        // here without a reload. The emptiness check runs only at load time.
        if (MessagesController.getInstance(currentAccount).collectedDialogs.size() > 0) {
            String groupTag = LocaleController.getString("Group", R.string.Group);
            sectionItems.put(
                    groupTag,
                    MessagesController.getInstance(currentAccount).collectedDialogs);
            sectionTitles.add(groupTag);
        }
        if (MessagesController.getInstance(currentAccount).collectedChannelDialogs.size() > 0) {
            String channelTag = LocaleController.getString("Channel", R.string.Channel);
            sectionItems.put(channelTag,
                    MessagesController.getInstance(currentAccount).collectedChannelDialogs);
            sectionTitles.add(channelTag);
        }

    }

    public void onSearchCleared(String query) {
        // A non-empty query is ignored; only a cleared query rebuilds and notifies.
        if (query == null || query.length() == 0) {
            loadSections();
            notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i);
        }
        if (emptyView != null) {
            if (count <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemAt(position) instanceof TLRPC.ContactItem) {
            return 0;
        } else if (getItemAt(position) instanceof TLRPC.Dialog2) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getCountForSection(int section) {
        return sectionItems.get(getSectionHeaderTitle(section)).size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The type and the item come from the same position; the instanceof checks below keep a
        // cell from being bound to the wrong item class.
        int type = getItemViewType(position);

        final Object object = getItemAt(position);

        if (type == 0) {
            if (object instanceof TLRPC.ContactItem) {
                ((UserCell) holder.itemView).setData(MessagesController.getInstance().getUser(((TLRPC.ContactItem) object).user_id), null, null, 0);
            }
        } else if (type == 1 && object instanceof TLRPC.Dialog2) {
            ((DialogCell) holder.itemView).setDialog((TLRPC.Dialog2) object);
        }

        // A new listener is made on each bind and holds the position and item as they were at bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position, object);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            // A contact row gets getSelectorDrawable(false). Every other type, including the plain
            // fallback View, gets getSelectorDrawable(true) just below.
            view = new UserCell(parent.getContext());
            view.setBackground(Theme.getSelectorDrawable(false));

        } else if (viewType == 1) {
            // Group and channel rows use a DialogCell in compact mode for the captured account.
            view = new DialogCell(currentAccount, parent.getContext(), false);
            ((DialogCell) view).setCompactMode(true);
        } else {
            view = new View(parent.getContext());
        }
        if (viewType != 0) {
            view.setBackground(Theme.getSelectorDrawable(true));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public int getSectionCount() {
        return sectionTitles.size();
    }

    /**
     * Receives the flat adapter position and the raw item, which is either a ContactItem or a
     * Dialog2.
     */
    public interface SectionClickListener {
        public void onItemClick(int position, Object object);
    }

}
