package org.welnovel.messenger.query;

import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.tgnet.TLRPC;

/**
 * The drafts of one account's dialogs, as the server keeps them with each dialog.
 */
public class QueryDStore {

    private static final QueryDStore[] Instance = new QueryDStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    public static QueryDStore getInstance(int num) {
        QueryDStore localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (QueryDStore.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new QueryDStore(num);
                }
            }
        }
        return localInstance;
    }

    private QueryDStore(int num) {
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
