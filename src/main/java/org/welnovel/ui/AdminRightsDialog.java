/*
 * The constructor copies the passed rights into fields this screen owns, so toggling never touches
 * the caller's objects. createView builds one row per right; each row holds a code that get and
 * set map to a field of adminRights or bannedRights. save picks the admin or restriction call by
 * type, and onSaved closes the screen only when the callback's first argument is Boolean.TRUE.
 * Without canEdit the rows are disabled and there is no Done item, so nothing can be saved.
 */
package org.welnovel.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.TextSettingsCell;
import org.welnovel.ui.components.LayoutHelper;

/**
 * Edits one group member's rights: type 0 the admin rights (a member with none is a plain member),
 * type 1 what the member may not do (the last row removes the member from the group). Done sends
 * the rights to the server and, once it has taken them, tells the delegate and closes.
 */
public class AdminRightsDialog extends BaseFragment {

    public interface RightsCallback {
        /** which: for admin rights 1 (an admin now) or 0 (a plain member); for restrictions 1 (still a member) or 0 (removed). */
        void onRightsChanged(int which, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank);
    }

    public static final int TYPE_ADMIN = 0;
    public static final int TYPE_BANNED = 1;

    /**
     * Menu id of the Done item; -1 is the back button.
     */
    private static final int done_button = 1;

    protected final int userId;
    protected final int chatId;
    protected final int type;
    protected final boolean canEdit;
    protected final TLRPC.ChatAdminRights adminRights = new TLRPC.ChatAdminRights();
    protected final TLRPC.ChatBannedRights bannedRights = new TLRPC.ChatBannedRights();
    /**
     * Never null. Only the admin call sends it to the server, but the delegate receives it for
     * either type.
     */
    protected String rank;
    private RightsCallback delegate;

    public AdminRightsDialog(int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, int type, boolean edit) {
        this(userId, chatId, rightsAdmin, rightsBanned, "", false, type, edit);
    }

    public AdminRightsDialog(int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned,
                             String rank, boolean isBot, int type, boolean edit) {
        super();
        this.userId = userId;
        this.chatId = chatId;
        this.type = type;
        this.canEdit = edit;
        this.rank = rank != null ? rank : "";
        // Given rights are copied whatever the type. The defaults apply only to a new admin;
        // post_messages, edit_messages and add_admins then stay unset.
        if (rightsAdmin != null) {
            copy(rightsAdmin, adminRights);
        } else if (type == TYPE_ADMIN) {
            // A member made admin starts with the everyday rights; adding admins stays off.
            adminRights.change_info = adminRights.delete_messages = adminRights.ban_users = true;
            adminRights.invite_users = adminRights.pin_messages = true;
        }
        if (rightsBanned != null) {
            copy(rightsBanned, bannedRights);
        }
    }

    public void setDelegate(RightsCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * All eight admin flags are copied. post_messages and edit_messages have no row here, but they
     * survive to save and to anyAdminRight.
     */
    private static void copy(TLRPC.ChatAdminRights from, TLRPC.ChatAdminRights to) {
        to.change_info = from.change_info;
        to.post_messages = from.post_messages;
        to.edit_messages = from.edit_messages;
        to.delete_messages = from.delete_messages;
        to.ban_users = from.ban_users;
        to.invite_users = from.invite_users;
        to.pin_messages = from.pin_messages;
        to.add_admins = from.add_admins;
    }

    /**
     * until_date is copied too, so this screen keeps a restriction's end time as it was.
     */
    protected static void copy(TLRPC.ChatBannedRights from, TLRPC.ChatBannedRights to) {
        to.view_messages = from.view_messages;
        to.send_messages = from.send_messages;
        to.send_media = from.send_media;
        to.send_stickers = from.send_stickers;
        to.send_gifs = from.send_gifs;
        to.send_games = from.send_games;
        to.send_inline = from.send_inline;
        to.embed_links = from.embed_links;
        to.send_polls = from.send_polls;
        to.change_info = from.change_info;
        to.invite_user = from.invite_user;
        to.pin_messages = from.pin_messages;
        to.until_date = from.until_date;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(type == TYPE_ADMIN ? LocaleController.getString("EditAdmin", R.string.EditAdmin)
                : LocaleController.getString("UserRestrictions", R.string.UserRestrictions));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    save();
                }
            }
        });
        if (canEdit) {
            actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done));
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0));
        if (type == TYPE_ADMIN) {
            // Codes 0–5 are admin rights and 10–17 are restrictions; each code must match its case
            // in get and set.
            addRow(list, "EditAdminChangeInfo", R.string.EditAdminChangeInfo, 0);
            addRow(list, "EditAdminDeleteMessages", R.string.EditAdminDeleteMessages, 1);
            addRow(list, "EditAdminBanUsers", R.string.EditAdminBanUsers, 2);
            addRow(list, "EditAdminAddUsers", R.string.EditAdminAddUsers, 3);
            addRow(list, "EditAdminPinMessages", R.string.EditAdminPinMessages, 4);
            addRow(list, "EditAdminAddAdmins", R.string.EditAdminAddAdmins, 5);
        } else {
            addRow(list, "UserRestrictionsNoSend", R.string.UserRestrictionsNoSend, 10);
            addRow(list, "UserRestrictionsNoSendMedia", R.string.UserRestrictionsNoSendMedia, 11);
            addRow(list, "UserRestrictionsNoSendStickers", R.string.UserRestrictionsNoSendStickers, 12);
            addRow(list, "UserRestrictionsNoEmbedLinks", R.string.UserRestrictionsNoEmbedLinks, 13);
            addRow(list, "UserRestrictionsNoInviteUsers", R.string.UserRestrictionsNoInviteUsers, 14);
            addRow(list, "UserRestrictionsNoPinMessages", R.string.UserRestrictionsNoPinMessages, 15);
            addRow(list, "UserRestrictionsNoChangeInfo", R.string.UserRestrictionsNoChangeInfo, 16);
            // Code 17 falls to the default case, view_messages, which is also what makes onSaved
            // report the member as removed.
            addRow(list, "UserRestrictionsBlock", R.string.UserRestrictionsBlock, 17);
        }
        fragmentView = scrollView;
        return fragmentView;
    }

    private void addRow(LinearLayout list, String key, int resId, int right) {
        TextSettingsCell cell = new TextSettingsCell(list.getContext());
        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cell.setText(LocaleController.getString(key, resId), true);
        // Shows the copied rights, or the defaults set for a new admin.
        cell.setChecked(get(right));
        cell.setEnabled(canEdit);
        cell.setOnClickListener(v -> {
            set(right, !get(right));
            cell.setChecked(get(right));
        });
        list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    private boolean get(int right) {
        switch (right) {
            case 0: return adminRights.change_info;
            case 1: return adminRights.delete_messages;
            case 2: return adminRights.ban_users;
            case 3: return adminRights.invite_users;
            case 4: return adminRights.pin_messages;
            case 5: return adminRights.add_admins;
            case 10: return bannedRights.send_messages;
            case 11: return bannedRights.send_media;
            case 12: return bannedRights.send_stickers;
            case 13: return bannedRights.embed_links;
            case 14: return bannedRights.invite_user;
            case 15: return bannedRights.pin_messages;
            case 16: return bannedRights.change_info;
            // Any code without a case reads view_messages.
            default: return bannedRights.view_messages;
        }
    }

    private void set(int right, boolean value) {
        switch (right) {
            case 0: adminRights.change_info = value; break;
            case 1: adminRights.delete_messages = value; break;
            case 2: adminRights.ban_users = value; break;
            case 3: adminRights.invite_users = value; break;
            case 4: adminRights.pin_messages = value; break;
            case 5: adminRights.add_admins = value; break;
            case 10: bannedRights.send_messages = value; break;
            // One row sets three flags, but get reads only send_media. If send_media is false and
            // send_gifs is true, the first tap sets all three to true.
            case 11: bannedRights.send_media = bannedRights.send_gifs = bannedRights.send_games = value; break;
            // Stickers and inline share a row; the check reflects send_stickers alone.
            case 12: bannedRights.send_stickers = bannedRights.send_inline = value; break;
            case 13: bannedRights.embed_links = value; break;
            case 14: bannedRights.invite_user = value; break;
            case 15: bannedRights.pin_messages = value; break;
            case 16: bannedRights.change_info = value; break;
            default: bannedRights.view_messages = value; break;
        }
    }

    /**
     * Counts post_messages and edit_messages too, so an admin holding only those is still reported
     * as an admin (1).
     */
    private boolean anyAdminRight() {
        return adminRights.change_info || adminRights.post_messages || adminRights.edit_messages || adminRights.delete_messages
                || adminRights.ban_users || adminRights.invite_users || adminRights.pin_messages || adminRights.add_admins;
    }

    private void save() {
        MessagesController controller = getMessagesController();
        TLRPC.User user = controller.getUser(userId);
        if (type == TYPE_ADMIN) {
            // The result code is worked out when the callback runs, from the rights at that
            // moment.
            controller.setUserAdminRole(chatId, user, adminRights, rank, this, args -> onSaved(args, anyAdminRight() ? 1 : 0));
        } else {
            // view_messages set means the member is blocked entirely, reported as 0 (removed);
            // otherwise 1.
            controller.setParticipantBannedRole(chatId, user, bannedRights, this, args -> onSaved(args, bannedRights.view_messages ? 0 : 1));
        }
    }

    private void onSaved(Object[] args, int which) {
        // For any other answer the screen stays open and the delegate is not told.
        if (args.length > 0 && Boolean.TRUE.equals(args[0])) {
            onRightsSaved(which);
            finishFragment();
        }
    }

    /** The server has taken the rights: the delegate hears them. */
    protected void onRightsSaved(int which) {
        if (delegate != null) {
            // Passes this screen's own rights objects, not copies: the one matching the type, with
            // the other null.
            delegate.onRightsChanged(which, type == TYPE_ADMIN ? adminRights : null, type == TYPE_ADMIN ? null : bannedRights, rank);
        }
    }
}
