package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

/**
 * The unread count of one account's chats, as the account switcher and the main screen's dot
 * show it for the accounts that are not selected: unread messages of the dialogs that are not
 * muted.
 */
public class AccountUnreadManager {

    private static final AccountUnreadManager[] Instance = new AccountUnreadManager[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static AccountUnreadManager getInstance(int num) {
        AccountUnreadManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (AccountUnreadManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new AccountUnreadManager(num);
                }
            }
        }
        return localInstance;
    }

    private AccountUnreadManager(int num) {
        currentAccount = num;
    }

    public int getUnreadCount() {
        MessagesController messagesController = MessagesController.getInstance(currentAccount);
        ArrayList<TLRPC.Dialog2> dialogs = new ArrayList<>(messagesController.allDialogs);
        int count = 0;
        for (TLRPC.Dialog2 dialog : dialogs) {
            if (dialog.unread_count > 0 && !messagesController.isDialogMuted(dialog.id)) {
                count += dialog.unread_count;
            }
        }
        return count;
    }
}
