package org.welnovel.messenger;

import java.util.HashMap;

import org.welnovel.tgnet.TLRPC;

/**
 * A loaded page of dialogs on its way in: a server page is saved on the storage queue, then the
 * page is put into memory on the UI thread and the loading state of the folder is settled.
 */
class LoadDialogsTask implements Runnable {
    final MessagesController messagesController;
    final TLRPC.DialogsResult response;
    final int key;
    final boolean fromCache;
    final HashMap<Long, TLRPC.Dialog2> dictionary;

    LoadDialogsTask(MessagesController messagesController, TLRPC.DialogsResult response, int key, boolean fromCache, HashMap<Long, TLRPC.Dialog2> dictionary) {
        this.messagesController = messagesController;
        this.response = response;
        this.key = key;
        this.fromCache = fromCache;
        this.dictionary = dictionary;
    }

    @Override
    public void run() {
        if (!fromCache) {
            messagesController.getMessagesStorage().putDialogs(response);
        }
        AndroidUtilities.runOnUIThread(() -> {
            messagesController.applyLoadedDialogs(response, dictionary);
            new DialogsLoadedRunnable(this).run();
            if (!response.dialogs.isEmpty()) {
                AndroidUtilities.runOnUIThread(new DialogsRefreshRunnable(this));
            }
        });
    }
}
