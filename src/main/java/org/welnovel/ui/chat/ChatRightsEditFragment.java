package org.welnovel.ui.chat;

import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.AdminRightsDialog;

/**
 * The rights editor opened from the member lists: a member's admin rights (type 0) or
 * restrictions (type 1), where restrictions start from the group's default ones. The delegate hears
 * 0 when the member was removed, else 1, with the rights.
 */
public class ChatRightsEditFragment extends AdminRightsDialog {

    public interface RightsDelegate {
        void didSetRights(int rights, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned);
    }

    private RightsDelegate rightsDelegate;

    public ChatRightsEditFragment(int account, int userId, int chatId, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned,
                                  TLRPC.ChatBannedRights rightsBannedDefault, int type, boolean edit, boolean addingNew) {
        super(userId, chatId, rightsAdmin, rightsBanned, type, edit);
        currentAccount = account;
        if (rightsBanned == null && rightsBannedDefault != null) {
            copy(rightsBannedDefault, bannedRights);
        }
    }

    public void setDelegate(RightsDelegate delegate) {
        rightsDelegate = delegate;
    }

    @Override
    protected void onRightsSaved(int which) {
        super.onRightsSaved(which);
        if (rightsDelegate != null) {
            rightsDelegate.didSetRights(which, type == TYPE_ADMIN ? adminRights : null, type == TYPE_ADMIN ? null : bannedRights);
        }
    }
}
