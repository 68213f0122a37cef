package org.welnovel.messenger.query;

import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.TLRPC;

/**
 * The drafts of one account's dialogs, as the server keeps them with each dialog.
 */
public class DraftController {

    private static final DraftController[] Instance = new DraftController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static DraftController getInstance(int num) {
        DraftController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DraftController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DraftController(num);
                }
            }
        }
        return localInstance;
    }

    private DraftController(int num) {
        currentAccount = num;
    }

    /** The unsent text of a dialog, or null when it has none. */
    public TLRPC.DraftMessage getDraft(long dialogId) {
        TLRPC.Dialog2 dialog = MessagesController.getInstance(currentAccount).dialogsDict.get(dialogId);
        if (dialog == null || dialog.draft == null || dialog.draft.message == null || dialog.draft.message.isEmpty()) {
            return null;
        }
        return dialog.draft;
    }
}
